// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): one ad of a slot
// as the ad server answered it; its playhead moves while its slot plays.
package tv.freewheel.ad;

import java.util.Collections;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.ICreativeRendition;
import tv.freewheel.ad.slot.TemporalSlot;

/**
 * Returns values fixed at construction, with creative id and base unit in an anonymous rendition;
 * the playhead comes from the slot while it plays this ad, else from mPlayhead, and pause and
 * resume act on the whole slot.
 */
public class AdInstance implements IAdInstance {
    private final int mAdId;
    private final double mDuration;
    private final String mClickThrough;
    private final ICreativeRendition mRendition;
    private final AdContext mContext;
    TemporalSlot mSlot;
    double mPlayhead;

    AdInstance(AdContext context, int adId, double duration, final int creativeId, final String baseUnit, String clickThrough) {
        mContext = context;
        mAdId = adId;
        mDuration = duration;
        mClickThrough = clickThrough;
        mRendition = new ICreativeRendition() {
            @Override
            public int getId() {
                return creativeId;
            }

            @Override
            public String getBaseUnit() {
                return baseUnit;
            }
        };
    }

    @Override
    public int getAdId() {
        return mAdId;
    }

    @Override
    public double getPlayheadTime() {
        return mSlot != null && mSlot.getCurrentPlayingAdInstance() == this ? mSlot.getPlayhead() : mPlayhead;
    }

    @Override
    public double getDuration() {
        return mDuration;
    }

    @Override
    public ICreativeRendition getActiveCreativeRendition() {
        return mRendition;
    }

    /** The click-through URL for the click event, none for others. */
    @Override
    public List<String> getEventCallbackURLs(String eventName, String eventType) {
        if (mClickThrough != null && mContext.getConstants().EVENT_AD_CLICK().equals(eventName)
                && mContext.getConstants().EVENT_TYPE_CLICK().equals(eventType)) {
            return Collections.singletonList(mClickThrough);
        }
        return Collections.emptyList();
    }

    @Override
    public void pause() {
        mSlot.pause();
    }

    @Override
    public void resume() {
        mSlot.resume();
    }
}
