// Stand-in for the ad-insertion SDK's VAST model (com.velnodex.android.hls.analytic.advert, not served by any registry):
// an HTML resource as given.
package com.velnodex.android.hls.analytic.advert;

public class HtmlResource extends Resource {
    private final boolean mEncoded;
    private final String mStringData;

    public HtmlResource(boolean encoded, String stringData) {
        mEncoded = encoded;
        mStringData = stringData;
    }

    public boolean isEncoded() {
        return mEncoded;
    }

    public String getStringData() {
        return mStringData;
    }
}
