// Stand-in for the ad-insertion SDK's listener interface (com.velnodex.android.hls.analytic, not
// served by any registry): the events the sessions send.
package com.velnodex.android.hls.analytic;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;

public interface AnalyticEventListener {
    void onAdvertBreakStart(AdBreak adBreak);

    void onAdvertBreakEnd(AdBreak adBreak);

    void onAdvertStart(Advert advert);

    void onAdvertEnd(Advert advert);

    void onTimelineUpdateReceived(VmapPayload vmap);

    void onTrackingUrlCalled(Advert advert, String trackingType, String trackingUrl);

    void onVastReceived(VastPayload vast);
}
