// Stand-in for com.branovex.android.drm.DrmTodayUriFactory (builds DRMtoday licence requests): only the members that the first-commit files call.
package com.branovex.android.drm;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

public final class DrmTodayUriFactory {
    private DrmTodayUriFactory() {
    }

    /** The licence server of the configuration. */
    public static Uri.Builder createLicenseUri(DrmTodayConfiguration configuration) {
        return Uri.parse(configuration.url).buildUpon();
    }

    /** The custom data header: user, session and merchant of the configuration, as Base64 JSON. */
    public static void appendRequestProperties(DrmTodayConfiguration configuration, Map<String, String> headers) {
        JSONObject customData = new JSONObject();
        try {
            customData.put("userId", configuration.userId);
            customData.put("sessionId", configuration.sessionId);
            customData.put("merchant", configuration.merchant);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        headers.put("dt-custom-data", Base64.encodeToString(customData.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
    }
}
