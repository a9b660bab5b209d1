// Stand-in for the ad-insertion SDK's VAST model (com.velnodex.android.hls.analytic.advert, not served by any registry):
// an iframe resource by URL.
package com.velnodex.android.hls.analytic.advert;

public class IframeResource extends Resource {
    private final String mUrl;

    public IframeResource(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
