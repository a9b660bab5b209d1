// Stand-in for the ad-insertion SDK's VAST model (com.velnodex.android.hls.analytic.advert, not served by any registry):
// a creative's click-through.
package com.velnodex.android.hls.analytic.advert;

public class VideoClicks {
    private final String mClickThroughUrl;

    public VideoClicks(String clickThroughUrl) {
        mClickThroughUrl = clickThroughUrl;
    }

    public String getClickThroughUrl() {
        return mClickThroughUrl;
    }
}
