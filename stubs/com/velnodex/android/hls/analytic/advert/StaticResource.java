// Stand-in for the ad-insertion SDK's VAST model (com.velnodex.android.hls.analytic.advert, not served by any registry):
// a static resource (image) by URL.
package com.velnodex.android.hls.analytic.advert;

public class StaticResource extends Resource {
    private final String mCreativeType;
    private final String mUrl;

    public StaticResource(String creativeType, String url) {
        mCreativeType = creativeType;
        mUrl = url;
    }

    public String getCreativeType() {
        return mCreativeType;
    }

    public String getUrl() {
        return mUrl;
    }
}
