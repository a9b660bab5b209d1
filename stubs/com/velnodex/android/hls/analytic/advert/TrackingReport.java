// Stand-in for the ad-insertion SDK's VAST model (com.velnodex.android.hls.analytic.advert, not served by any registry):
// the URLs of one tracking event.
package com.velnodex.android.hls.analytic.advert;

import java.util.List;

public class TrackingReport {
    private final List<String> mTrackingUrls;

    public TrackingReport(List<String> trackingUrls) {
        mTrackingUrls = trackingUrls;
    }

    public List<String> getTrackingUrls() {
        return mTrackingUrls;
    }
}
