// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): one slot that an ad request asks for (position in
// seconds).
package tv.freewheel.ad.request.config;

public class TemporalSlotConfiguration {
    public final String customId;
    public final String adUnit;
    public final int timePosition;

    public TemporalSlotConfiguration(String customId, String adUnit, int timePosition) {
        this.customId = customId;
        this.adUnit = adUnit;
        this.timePosition = timePosition;
    }
}
