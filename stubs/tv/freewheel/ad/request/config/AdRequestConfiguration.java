// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): an ad request: server, profile, site section, asset,
// key-values, visitor, mode and the slots asked for.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Holds the request's settings in public fields that are read directly; the setters and adders
 * only store, with no checks, and only addKeyValueConfiguration is synchronized.
 */
public class AdRequestConfiguration {
    public final String serverUrl;
    public final String profile;
    public SiteSectionConfiguration siteSection;
    public VideoAssetConfiguration videoAsset;
    public VisitorConfiguration visitor;
    public IConstants.RequestMode mode;
    public final List<KeyValueConfiguration> keyValues = new ArrayList<KeyValueConfiguration>();
    public final List<TemporalSlotConfiguration> slots = new ArrayList<TemporalSlotConfiguration>();

    public AdRequestConfiguration(String serverUrl, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration configuration) {
        siteSection = configuration;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration configuration) {
        videoAsset = configuration;
    }

    public synchronized void addKeyValueConfiguration(KeyValueConfiguration configuration) {
        keyValues.add(configuration);
    }

    public void setVisitorConfiguration(VisitorConfiguration configuration) {
        visitor = configuration;
    }

    public void setAdRequestMode(IConstants.RequestMode mode) {
        this.mode = mode;
    }

    public void addSlotConfiguration(TemporalSlotConfiguration configuration) {
        slots.add(configuration);
    }
}
