// Stand-in for the ad-insertion SDK's VAST model (com.velnodex.android.hls.analytic.advert, not served by any registry):
// a linear creative: its id, media file and clicks.
package com.velnodex.android.hls.analytic.advert;

public class Creative {
    private final String mId;
    private final String mAssetUri;
    private final VideoClicks mVideoClicks;

    public Creative(String id, String assetUri, VideoClicks videoClicks) {
        mId = id;
        mAssetUri = assetUri;
        mVideoClicks = videoClicks;
    }

    public String getId() {
        return mId;
    }

    public String getAssetUri() {
        return mAssetUri;
    }

    public VideoClicks getVideoClicks() {
        return mVideoClicks;
    }
}
