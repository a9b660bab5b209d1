// Stand-in for com.branovex.android.utils.SelectorUtils (track selection helpers): only the members that the first-commit files call.
package com.branovex.android.utils;

import com.branovex.android.drm.DrmConfiguration;

public final class SelectorUtils {
    private SelectorUtils() {
    }

    /** Filter 0 allows HD; filter 1 allows it only on a hardware-secured DRM path; other filters forbid it. */
    public static boolean isHdPlaybackEnabled(int hdContentFilter, DrmConfiguration drmConfiguration) {
        if (hdContentFilter == 0) {
            return true;
        }
        if (hdContentFilter == 1) {
            return drmConfiguration == null || drmConfiguration.getSecurityLevel() == DrmConfiguration.SecurityLevel.SECURE_MEDIA_PATH;
        }
        return false;
    }
}
