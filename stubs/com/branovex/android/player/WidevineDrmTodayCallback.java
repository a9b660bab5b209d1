// Stand-in for com.branovex.android.player.WidevineDrmTodayCallback (Widevine licence requests to a DRMtoday server): only the members that the first-commit files call.
package com.branovex.android.player;

import android.net.Uri;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayUriFactory;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.google.android.exoplayer2.drm.ExoMediaDrm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class WidevineDrmTodayCallback implements DrmConfigurationCallback {
    private DrmTodayConfiguration configuration;
    private final List<RequestModifier> requestModifiers;
    private final List<ResponseModifier> responseModifiers;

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
        return post(4, uri, headers, request.getData());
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
        Response response = new Response(type, req.getUri(), fields, body);
        if (responseModifiers != null) {
            for (ResponseModifier modifier : responseModifiers) {
                response = modifier.onResponse(response);
            }
        }
        return response.getData();
    }

    @Override
    public void updateDrmConfiguration(DrmConfiguration drmConfiguration) {
        configuration = (DrmTodayConfiguration) drmConfiguration;
    }
}
