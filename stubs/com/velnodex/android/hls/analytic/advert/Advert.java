// Stand-in for the ad-insertion SDK's VAST model (com.velnodex.android.hls.analytic.advert, not
// served by any registry): one advert of a VAST answer. Times are milliseconds: the duration, the
// start in the stream, and the offsets of its tracking events from its start.
package com.velnodex.android.hls.analytic.advert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Advert {
    private final String mId;
    private final String mVelnodexId;
    private final int mDuration;
    private final boolean mFiller;
    private final Creative mLinearCreative;
    private final boolean mLinearInteractiveUnit;
    private final List<NonLinearCreative> mNonLinearCreatives;
    private final TrackingReport mImpressions;
    /** Event type to its URLs, and event type to its offset from the advert's start. */
    private final Map<String, List<String>> mTracking;
    private final Map<String, Long> mOffsets;
    private long mStartMillis;
    private boolean mActive = true;
    private long mPausedAt;

    public Advert(String id, String velnodexId, int durationMillis, boolean filler, Creative linearCreative,
                  boolean linearInteractiveUnit, List<NonLinearCreative> nonLinearCreatives, TrackingReport impressions,
                  Map<String, List<String>> tracking, Map<String, Long> offsets) {
        mId = id;
        mVelnodexId = velnodexId;
        mDuration = durationMillis;
        mFiller = filler;
        mLinearCreative = linearCreative;
        mLinearInteractiveUnit = linearInteractiveUnit;
        mNonLinearCreatives = nonLinearCreatives;
        mImpressions = impressions;
        mTracking = tracking;
        mOffsets = offsets;
    }

    public String getId() {
        return mId;
    }

    public String getVelnodexId() {
        return mVelnodexId;
    }

    /** Milliseconds. */
    public int getDuration() {
        return mDuration;
    }

    public long getStartMillis() {
        return mStartMillis;
    }

    public void setStartMillis(long startMillis) {
        mStartMillis = startMillis;
    }

    public Creative getLinearCreative() {
        return mLinearCreative;
    }

    public boolean hasLinearInteractiveUnit() {
        return mLinearInteractiveUnit;
    }

    public List<NonLinearCreative> getNonLinearCreatives() {
        return mNonLinearCreatives;
    }

    public TrackingReport getImpressions() {
        return mImpressions;
    }

    /** Each tracking event at its offset: "offset/type" to type, in the order of the VAST. */
    public Map<String, String> getTrackingSchedule() {
        Map<String, String> schedule = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Long> offset : mOffsets.entrySet()) {
            schedule.put(offset.getValue() + "/" + offset.getKey(), offset.getKey());
        }
        return schedule;
    }

    /** Offset of a tracking event from the advert's start, null when it has no time. */
    public Long getTrackingOffset(String type) {
        return mOffsets.get(type);
    }

    public List<TrackingReport> getTrackingReports(String type) {
        List<String> urls = mTracking.get(type);
        return urls == null ? Collections.<TrackingReport>emptyList()
                : Collections.singletonList(new TrackingReport(new ArrayList<String>(urls)));
    }

    public boolean isFiller() {
        return mFiller;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public void PausedAt(long millis) {
        mPausedAt = millis;
    }

    /** Moves the start on by the time spent paused, so offsets stay offsets into the advert. */
    public void ResumedAt(long millis) {
        if (mPausedAt > 0 && millis > mPausedAt) {
            mStartMillis += millis - mPausedAt;
        }
        mPausedAt = 0;
    }

    @Override
    public String toString() {
        return "Advert " + mId + " (" + mVelnodexId + ") start " + mStartMillis + " ms, " + mDuration + " ms";
    }
}
