// Stand-in for com.branovex.android.drm.SimpleMediaDrmCallback (posts licence requests to the configured URL): only the members that the first-commit files call.
package com.branovex.android.drm;

import android.net.Uri;

import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SimpleMediaDrmCallback implements MediaDrmCallback {
    private final DrmConfiguration configuration;
    private final List<RequestModifier> requestModifiers;
    private final List<ResponseModifier> responseModifiers;

    public SimpleMediaDrmCallback(DrmConfiguration configuration, List<RequestModifier> requestModifiers, List<ResponseModifier> responseModifiers) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        return post(3, request.getDefaultUrl(), request.getData());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        String url = request.getDefaultUrl() != null && !request.getDefaultUrl().isEmpty() ? request.getDefaultUrl() : configuration.url;
        return post(4, url, request.getData());
    }

    private byte[] post(int type, String url, byte[] data) throws Exception {
        Request req = new Request(type, Uri.parse(url), new HashMap<String, String>(), data);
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
}
