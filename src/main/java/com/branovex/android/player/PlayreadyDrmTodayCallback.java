/*
 * Performs the HTTP exchanges that ExoPlayer's DRM layer needs for PlayReady. Provisioning
 * requests go to the URL supplied by the DRM. Key requests go to a license URI built from the
 * current DRMToday configuration plus a fixed RightsManager path. In both paths, each request
 * modifier in list order receives the previous modifier's result. The request is then posted with
 * DrmUtils.executePost, and the response body passes through the response modifiers the same way.
 * The configuration is the only mutable state, and updateDrmConfiguration replaces it for later
 * key requests.
 */
package com.branovex.android.player;

import android.annotation.TargetApi;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmTodayUriFactory;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@TargetApi(18)
class PlayreadyDrmTodayCallback implements MediaDrmCallback, DrmConfigurationCallback {

    /**
     * Public so callers can recognise the DrmTodayException thrown when a key request fails with
     * FileNotFoundException.
     */
    public static final String LICENSE_NOT_FOUND = "License Key not found";

    private static final String TAG = "PR-DRMTodayCallback";
    /**
     * Appended with appendEncodedPath, so it must already be URI-encoded; its slashes become
     * separate path segments under the license base URI.
     */
    private static final String DRMTODAY_PLAYREADY_LICENSE_BASE_PATH = "license-proxy-headerauth/drmtoday/RightsManager.asmx";

    /**
     * Not final because updateDrmConfiguration replaces it, and executeKeyRequest reads it afresh
     * on every call.
     */
    private DrmTodayConfiguration configuration;
    /**
     * Null skips the modifier step entirely, so data, headers and URI go out exactly as built.
     */
    @Nullable
    private final List<RequestModifier> requestModifiers;
    @Nullable
    private final List<ResponseModifier> responseModifiers;

    public PlayreadyDrmTodayCallback(DrmTodayConfiguration configuration, @Nullable List<RequestModifier> requestModifiers, @Nullable List<ResponseModifier> responseModifiers) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
    }

    /**
     * Posts the DRM's provisioning payload to its default URL and returns the raw response body to
     * the DRM. Headers stay null unless modifiers run. Provisioning is tagged with type 3 in the
     * Request and Response given to modifiers, while key traffic uses 4. Only IOException is
     * wrapped, with code 5; any other exception propagates unchanged.
     */
    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        try {
            byte[] data = request.getData();
            String url = request.getDefaultUrl();
            Map<String, String> headers = null;

            if (requestModifiers != null) {
                Request req = new Request(3, Uri.parse(url), null, data);
                for (RequestModifier requestModifier : requestModifiers) {
                    // req is reassigned on every iteration, so a modifier may return a new Request
                    // instead of editing the one it received.
                    req = requestModifier.onRequest(req);
                }
                // Data, headers and URL are all taken from the modified request, so a modifier can
                // redirect the post or add headers.
                data = req.getData();
                headers = req.headers;
                url = req.getUri().toString();
            }

            // Starts empty and is filled by executePost; it is then handed to the Response so that
            // response modifiers can inspect the reply's header fields.
            final HashMap<String, List<String>> fields = new HashMap<>();
            data = DrmUtils.executePost(url, data, headers, fields);
            
            if (responseModifiers != null) {
                Response response = new Response(3, Uri.parse(url), fields, data);
                for (ResponseModifier responseModifier : responseModifiers) {
                    response = responseModifier.onResponse(response);
                }
                data = response.getData();
            }
            return data;
        } catch (IOException e) {
            throw new DrmTodayException("Provisioning failed", 5, e);
        }
    }

    /**
     * Builds the license URI and headers from the current configuration, lets the modifiers
     * rewrite them, and posts the DRM's key request. FileNotFoundException maps to code 3 with
     * LICENSE_NOT_FOUND and no cause. Other IOExceptions map to code 4 and keep their cause.
     */
    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        
        Uri.Builder builder = DrmTodayUriFactory.createLicenseUri(configuration);
        builder.appendEncodedPath(DRMTODAY_PLAYREADY_LICENSE_BASE_PATH);
        Uri uri = builder.build();

        Map<String, String> headers = new HashMap<>();
        // Fills the fresh header map from the configuration; any modifiers then see these headers
        // and may replace them.
        DrmTodayUriFactory.appendRequestProperties(configuration, headers);

        byte[] data = request.getData();
        if (requestModifiers != null) {
            Request req = new Request(4, uri, headers, data);
            for (RequestModifier requestModifier : requestModifiers) {
                req = requestModifier.onRequest(req);
            }
            data = req.getData();
            headers = req.headers;
            uri = req.getUri();
        }

        // Logged after the modifiers run, so the message shows the URI actually posted to.
        Log.i(TAG, "Executing DRMToday request to : " + uri);

        try {
            final HashMap<String, List<String>> fields = new HashMap<>();
            data = DrmUtils.executePost(uri.toString(), data, headers, fields);

            if (responseModifiers != null) {
                Response response = new Response(4, uri, fields, data);
                for (ResponseModifier responseModifier : responseModifiers) {
                    response = responseModifier.onResponse(response);
                }
                data = response.getData();
            }
            return data;
        } catch (FileNotFoundException fnfe) {
            throw new DrmTodayException(LICENSE_NOT_FOUND, 3);
        } catch (IOException e) {
            throw new DrmTodayException("Error during license acquisition", 4, e);
        }
    }

    /**
     * The cast throws ClassCastException for any configuration that is not a
     * DrmTodayConfiguration.
     */
    @Override
    public void updateDrmConfiguration(@NonNull DrmConfiguration drmConfiguration) {
        configuration = (DrmTodayConfiguration) drmConfiguration;
    }
}
