// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): a temporal slot.
// Playing it fires slot started, then for each ad an impression, its playhead moving each second
// on the main looper, and an impression end, then slot ended; pause holds the playhead.
package tv.freewheel.ad.slot;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.state.SlotPauseState;
import tv.freewheel.ad.state.SlotState;

public class TemporalSlot implements ISlot {

    /** Where a slot's events go. */
    public interface Events {
        void slotEvent(String type, TemporalSlot slot, IAdInstance ad);
    }

    private static final SlotState IDLE = new SlotState("idle");
    private static final SlotState PLAYING = new SlotState("playing");
    private static final SlotState ENDED = new SlotState("ended");

    private final String mCustomId;
    private final IConstants.TimePositionClass mPositionClass;
    private final double mTimePosition;
    private final List<IAdInstance> mAds = new ArrayList<IAdInstance>();
    private final Events mEvents;
    private final IConstants mConstants;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SlotState mState = IDLE;
    private int mCurrent = -1;
    private double mPlayhead;

    /**
     * No ad media is rendered here: this runnable only moves the playhead one second per tick on
     * the main looper until the ad's duration is reached, while the real SDK plays each ad's
     * creative and follows its actual position.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public TemporalSlot(String customId, IConstants.TimePositionClass positionClass, double timePosition,
                        IConstants constants, Events events) {
        mCustomId = customId;
        mPositionClass = positionClass;
        mTimePosition = timePosition;
        mConstants = constants;
        mEvents = events;
    }

    public String getCustomId() {
        return mCustomId;
    }

    public void addAd(IAdInstance ad) {
        mAds.add(ad);
    }

    @Override
    public List<IAdInstance> getAdInstances() {
        return mAds;
    }

    @Override
    public double getTimePosition() {
        return mTimePosition;
    }

    @Override
    public double getTotalDuration() {
        double total = 0;
        for (IAdInstance ad : mAds) {
            total += ad.getDuration();
        }
        return total;
    }

    @Override
    public IConstants.TimePositionClass getSlotTimePositionClass() {
        return mPositionClass;
    }

    public boolean isPlaying() {
        return mState == PLAYING || mState instanceof SlotPauseState;
    }

    public IAdInstance getCurrentPlayingAdInstance() {
        return isPlaying() && mCurrent >= 0 && mCurrent < mAds.size() ? mAds.get(mCurrent) : null;
    }

    public SlotState getState() {
        return mState;
    }

    /** The playhead of the ad playing, in seconds. */
    public double getPlayhead() {
        return mPlayhead;
    }

    @Override
    public void preload() {
        mEvents.slotEvent(mConstants.EVENT_SLOT_PRELOADED(), this, null);
    }

    @Override
    public void play() {
        if (mState != IDLE) {
            return;
        }
        mState = PLAYING;
        mEvents.slotEvent(mConstants.EVENT_SLOT_STARTED(), this, null);
        next();
    }

    private void next() {
        mCurrent++;
        mPlayhead = 0;
        if (mCurrent >= mAds.size()) {
            mState = ENDED;
            mEvents.slotEvent(mConstants.EVENT_SLOT_ENDED(), this, null);
            return;
        }
        mEvents.slotEvent(mConstants.EVENT_AD_IMPRESSION(), this, mAds.get(mCurrent));
        mHandler.postDelayed(mTick, 1000);
    }

    private void tick() {
        if (mState != PLAYING) {
            return;
        }
        IAdInstance ad = mAds.get(mCurrent);
        mPlayhead = Math.min(mPlayhead + 1, ad.getDuration());
        if (mPlayhead >= ad.getDuration()) {
            mEvents.slotEvent(mConstants.EVENT_AD_IMPRESSION_END(), this, ad);
            next();
        } else {
            mHandler.postDelayed(mTick, 1000);
        }
    }

    @Override
    public void pause() {
        if (mState == PLAYING) {
            mState = new SlotPauseState();
            mHandler.removeCallbacks(mTick);
        }
    }

    @Override
    public void resume() {
        if (mState instanceof SlotPauseState) {
            mState = PLAYING;
            mHandler.postDelayed(mTick, 1000);
        }
    }

    @Override
    public void stop() {
        mHandler.removeCallbacks(mTick);
        mState = ENDED;
    }
}
