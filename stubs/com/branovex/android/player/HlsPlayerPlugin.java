// Stand-in for com.branovex.android.player.HlsPlayerPlugin (the SDK's HLS playback plugin; no HLS source stands in here, so it plays its source as the progressive plugin plays a file): only the members that the first-commit files call.
package com.branovex.android.player;

import com.branovex.android.drm.DrmConfiguration;

/**
 * Plays HLS streams (content type 1) as the progressive plugin plays a file: one window of unknown
 * duration that is not read.
 */
public final class HlsPlayerPlugin extends ExtractorPlayerPlugin {
    @Override
    public boolean isFormatSupported(int type, DrmConfiguration drmConfiguration) {
        return type == 1;
    }
}
