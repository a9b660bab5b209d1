// Stand-in for the ad-insertion SDK's HLS timed metadata (com.velnodex.hls, not served by any
// registry): one tag of an advert's media, numbered within that advert's run of segments.
package com.velnodex.hls;

public class TimedMetadata {
    public enum TypeWithinSegment {
        START, MID, END
    }

    private final String mMediaId;
    private final int mSegmentNumber;
    private final int mSegmentCount;
    private final TypeWithinSegment mTypeWithinSegment;
    private final long mTimestamp;

    /**
     * @param mediaId        the advert's id (null: not an advert)
     * @param segmentNumber  1-based number of the segment within the advert
     * @param segmentCount   number of segments of the advert
     * @param type           where within the segment the tag sits
     * @param timestamp      wall-clock time of the tag, in milliseconds
     */
    public TimedMetadata(String mediaId, int segmentNumber, int segmentCount, TypeWithinSegment type, long timestamp) {
        mMediaId = mediaId;
        mSegmentNumber = segmentNumber;
        mSegmentCount = segmentCount;
        mTypeWithinSegment = type;
        mTimestamp = timestamp;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public TypeWithinSegment getTypeWithinSegment() {
        return mTypeWithinSegment;
    }

    public boolean isAdvert() {
        return mMediaId != null;
    }

    public boolean isFirstInSequence() {
        return mSegmentNumber == 1;
    }

    public boolean isLastInSequence() {
        return mSegmentNumber == mSegmentCount;
    }

    /** The same tag again: same advert, segment and place in it. */
    public boolean isDuplicate(TimedMetadata other) {
        return other != null && mMediaId != null && mMediaId.equals(other.mMediaId)
                && mSegmentNumber == other.mSegmentNumber && mTypeWithinSegment == other.mTypeWithinSegment;
    }

    /** Follows the other tag: same advert, same or next segment. */
    public boolean isInSequence(TimedMetadata other) {
        return other != null && mMediaId != null && mMediaId.equals(other.mMediaId)
                && (mSegmentNumber == other.mSegmentNumber || mSegmentNumber == other.mSegmentNumber + 1);
    }

    @Override
    public String toString() {
        return mMediaId + " " + mSegmentNumber + "/" + mSegmentCount + " " + mTypeWithinSegment;
    }
}
