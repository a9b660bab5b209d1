// Stand-in for the ad-insertion SDK's VAST model (com.velnodex.android.hls.analytic.advert, not served by any registry):
// a non-linear creative's resource.
package com.velnodex.android.hls.analytic.advert;

public abstract class Resource {
}
