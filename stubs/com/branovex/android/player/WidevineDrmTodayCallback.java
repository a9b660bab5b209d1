// Stand-in for com.branovex.android.player.WidevineDrmTodayCallback (Widevine licence requests to a DRMtoday server, reporting the server date and key id of the last one): only the members that the first-commit files call.
package com.branovex.android.player;

import android.net.Uri;

import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayUriFactory;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.google.android.exoplayer2.drm.ExoMediaDrm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class WidevineDrmTodayCallback implements DrmConfigurationCallback, ExtendedMediaDrmCallback {
    private DrmTodayConfiguration configuration;
    private final List<RequestModifier> requestModifiers;
    private final List<ResponseModifier> responseModifiers;
    private long serverDate;
    private List<UUID> keyIds;

    WidevineDrmTodayCallback(DrmTodayConfiguration configuration, List<RequestModifier> requestModifiers, List<ResponseModifier> responseModifiers) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        return post(3, Uri.parse(request.getDefaultUrl()), new HashMap<String, String>(), request.getData());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        Map<String, String> headers = new HashMap<>();
        DrmTodayUriFactory.appendRequestProperties(configuration, headers);
        Uri uri = DrmTodayUriFactory.createLicenseUri(configuration).appendEncodedPath("license-proxy-widevine/cenc/").build();
        byte[] licence = post(4, uri, headers, request.getData());
        keyIds = new ArrayList<>(Collections.singletonList(DrmUtils.getKIDFromWidevineHeader(DrmUtils.extractPsshData(SdkConsts.WIDEVINE_UUID, request.getData()))));
        return licence;
    }

    private byte[] post(int type, Uri uri, Map<String, String> headers, byte[] data) throws Exception {
        Request req = new Request(type, uri, headers, data);
        if (requestModifiers != null) {
            for (RequestModifier modifier : requestModifiers) {
                req = modifier.onRequest(req);
            }
        }
        HashMap<String, List<String>> fields = new HashMap<>();
        byte[] body = DrmUtils.executePost(req.getUri().toString(), req.getData(), req.headers, fields);
        serverDate = dateOf(fields);
        Response response = new Response(type, req.getUri(), fields, body);
        if (responseModifiers != null) {
            for (ResponseModifier modifier : responseModifiers) {
                response = modifier.onResponse(response);
            }
        }
        return response.getData();
    }

    /** The response's Date header in ms, 0 without one. */
    private static long dateOf(Map<String, List<String>> fields) {
        List<String> date = fields.get("Date");
        try {
            return date == null ? 0 : new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(date.get(0)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public long getServerDateForLastRequest() {
        return serverDate;
    }

    @Override
    public List getSupportedKeyIdsForLastRequest() {
        return keyIds;
    }

    @Override
    public void reset() {
        serverDate = 0;
        keyIds = null;
    }

    @Override
    public void updateDrmConfiguration(DrmConfiguration drmConfiguration) {
        configuration = (DrmTodayConfiguration) drmConfiguration;
    }
}
