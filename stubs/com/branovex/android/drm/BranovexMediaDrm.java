// Stand-in for com.branovex.android.drm.BranovexMediaDrm (the SDK's wrapper of the platform CDM): only the members that the first-commit files call.
package com.branovex.android.drm;

import android.media.DeniedByServerException;
import android.media.NotProvisionedException;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A CDM without decryption: it opens sessions, builds key requests from the init data it is handed,
 * and takes a licence response as a JSON object of key-status properties, which
 * {@link #queryKeyStatus} then answers with. Offline licences get a key set id that restores them.
 */
public final class BranovexMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private final UUID uuid;
    private final Map<String, Map<String, String>> keyStatus = new HashMap<>();
    private final Map<String, Map<String, String>> offlineLicences = new HashMap<>();
    private final List<String> openSessions = new ArrayList<>();
    private final Map<String, String> properties = new HashMap<>();
    private OnEventListener<? super FrameworkMediaCrypto> listener;
    private int nextSession;
    private boolean provisioned = true;

    public BranovexMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    private static String key(byte[] id) {
        return Arrays.toString(id);
    }

    public synchronized byte[] openSession() throws NotProvisionedException {
        if (!provisioned) {
            throw new NotProvisionedException("Not provisioned");
        }
        byte[] id = ("session-" + (++nextSession)).getBytes(Charset.forName("UTF-8"));
        openSessions.add(key(id));
        return id;
    }

    public synchronized void closeSession(byte[] sessionId) {
        openSessions.remove(key(sessionId));
        keyStatus.remove(key(sessionId));
    }

    public void closeSessionSync(byte[] sessionId) {
        closeSession(sessionId);
    }

    public FrameworkMediaCrypto createMediaCrypto(byte[] sessionId) {
        return new FrameworkMediaCrypto(null);
    }

    public void setOnEventListener(OnEventListener<? super FrameworkMediaCrypto> listener) {
        this.listener = listener;
    }

    public void setPropertyString(String name, String value) {
        properties.put(name, value);
    }

    /**
     * In this stub keyType and optionalParameters are ignored, so streaming, offline and release
     * requests all carry the same bytes: the first scheme data's payload, or the scope when there
     * is none. Under the ExoMediaDrm contract, keyType chooses which of those kinds of request the
     * CDM builds.
     */
    public KeyRequest getKeyRequest(byte[] scope, List<DrmInitData.SchemeData> schemeDatas, int keyType, HashMap<String, String> optionalParameters) {
        final byte[] data = schemeDatas != null && !schemeDatas.isEmpty() ? schemeDatas.get(0).data : scope;
        return new KeyRequest() {
            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getDefaultUrl() {
                return "";
            }
        };
    }

    public synchronized byte[] provideKeyResponse(byte[] scope, byte[] response) throws Exception {
        Map<String, String> status = new LinkedHashMap<>();
        JSONObject json = new JSONObject(new String(response, Charset.forName("UTF-8")));
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String name = it.next();
            status.put(name, json.getString(name));
        }
        String scopeKey = key(scope);
        if (offlineLicences.containsKey(scopeKey)) {
            // A release response for an offline licence.
            offlineLicences.remove(scopeKey);
            return null;
        }
        keyStatus.put(scopeKey, status);
        byte[] keySetId = ("keyset-" + scopeKey).getBytes(Charset.forName("UTF-8"));
        offlineLicences.put(key(keySetId), status);
        return keySetId;
    }

    public synchronized void restoreKeys(byte[] sessionId, byte[] keySetId) {
        Map<String, String> status = offlineLicences.get(key(keySetId));
        if (status == null) {
            throw new IllegalStateException("No offline licence for this key set id");
        }
        keyStatus.put(key(sessionId), status);
    }

    public synchronized Map<String, String> queryKeyStatus(byte[] sessionId) {
        Map<String, String> status = keyStatus.get(key(sessionId));
        return status != null ? new HashMap<>(status) : new HashMap<String, String>();
    }

    public ProvisionRequest getProvisionRequest() {
        return new ProvisionRequest() {
            @Override
            public byte[] getData() {
                return new byte[0];
            }

            @Override
            public String getDefaultUrl() {
                return "";
            }
        };
    }

    /**
     * In this stub the response bytes are ignored and the device is only marked as provisioned.
     * Under the ExoMediaDrm contract, the provisioning server's response is handed to the CDM.
     */
    public void provideProvisionResponse(byte[] response) throws DeniedByServerException {
        provisioned = true;
    }

    public UUID getUuid() {
        return uuid;
    }
}
