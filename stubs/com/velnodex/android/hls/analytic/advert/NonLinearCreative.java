// Stand-in for the ad-insertion SDK's VAST model (com.velnodex.android.hls.analytic.advert, not served by any registry):
// a non-linear creative and its resource.
package com.velnodex.android.hls.analytic.advert;

public class NonLinearCreative extends Creative {
    private final Resource mResource;

    public NonLinearCreative(String id, VideoClicks videoClicks, Resource resource) {
        super(id, null, videoClicks);
        mResource = resource;
    }

    public Resource getResource() {
        return mResource;
    }
}
