// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): the visitor of an ad request.
package tv.freewheel.ad.request.config;

public class VisitorConfiguration {
    private String mCustomId;

    public String getCustomId() {
        return mCustomId;
    }

    public void setCustomId(String customId) {
        mCustomId = customId;
    }
}
