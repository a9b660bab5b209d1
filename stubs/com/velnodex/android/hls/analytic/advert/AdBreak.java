// Stand-in for the ad-insertion SDK's ad break (com.velnodex.android.hls.analytic.advert, not
// served by any registry): start and duration in milliseconds, its adverts laid end to end from the
// start, and the VAST text that the VMAP held for it.
package com.velnodex.android.hls.analytic.advert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdBreak {
    private final long mStartMillis;
    private final int mDuration;
    private List<Advert> mAdverts = Collections.synchronizedList(new ArrayList<Advert>());
    private byte[] mVastBytes;

    public AdBreak(long startMillis, int durationMillis) {
        mStartMillis = startMillis;
        mDuration = durationMillis;
    }

    public long getStartMillis() {
        return mStartMillis;
    }

    /** Milliseconds. */
    public int getDuration() {
        return mDuration;
    }

    public List<Advert> getAdverts() {
        return mAdverts;
    }

    /** Keeps the adverts in order, each starting where the one before ends. */
    public void setAdverts(List<Advert> adverts) {
        List<Advert> copy = Collections.synchronizedList(new ArrayList<Advert>(adverts));
        long start = mStartMillis;
        for (Advert advert : copy) {
            advert.setStartMillis(start);
            start += advert.getDuration();
        }
        mAdverts = copy;
    }

    public void removeAdvert(Advert advert) {
        mAdverts.remove(advert);
    }

    /** The advert playing at a stream time in milliseconds, null when none. */
    public Advert getCurrentAdvert(int playheadMillis) {
        synchronized (mAdverts) {
            for (Advert advert : mAdverts) {
                if (advert.getStartMillis() <= playheadMillis
                        && playheadMillis < advert.getStartMillis() + advert.getDuration()) {
                    return advert;
                }
            }
        }
        return null;
    }

    /** True while any of its adverts is still to be watched. */
    public boolean isActive() {
        synchronized (mAdverts) {
            for (Advert advert : mAdverts) {
                if (advert.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    public byte[] getVastBytes() {
        return mVastBytes;
    }

    public void setVastBytes(byte[] vastBytes) {
        mVastBytes = vastBytes;
    }

    @Override
    public String toString() {
        return "AdBreak start " + mStartMillis + " ms, " + mDuration + " ms, " + mAdverts.size() + " adverts";
    }
}
