/*
 * Classifies formats into bit-flag track types by resolution: SD as 1, HD as 2, UHD as 4, and 0
 * for anything not video. Each flag has a weight, combined groups are formed by OR-ing flags, and
 * overlap is tested with AND.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

public class DefaultTrackTypeProvider extends TrackTypeProvider {
    @NonNull
    private static final Pair<Integer, Float> TYPE_SD = new Pair<>(1, 0.2f);
    @NonNull
    private static final Pair<Integer, Float> TYPE_HD = new Pair<>(2, 0.5f);
    @NonNull
    private static final Pair<Integer, Float> TYPE_UHD = new Pair<>(4, 1f);

    @Override
    public int getTrackType(@NonNull Format format) {
        final String videoMimeType = format.sampleMimeType;
        int trackType = MimeTypes.getTrackType(videoMimeType);

        if (trackType == C.TRACK_TYPE_VIDEO) {
            // UHD applies when either side exceeds 1920x1080, so 1920x1080 itself is HD; HD needs
            // width of at least 1280 or height of at least 720, for example 1280x720, while
            // 640x360 falls to SD.
            if ((format.width > 1920 || format.height > 1080)) {
                trackType = TYPE_UHD.first;
            }
            else if (format.width >= 1280 || format.height >= 720) {
                trackType = TYPE_HD.first;
            }
            else {
                trackType = TYPE_SD.first;
            }
        } else {
            trackType = 0;
        }

        return trackType;
    }

    @Override
    public float getTrackTypeWeight(int trackType) {
        if (trackType == TYPE_SD.first) {
            return TYPE_SD.second;
        } else if (trackType == TYPE_HD.first) {
            return TYPE_HD.second;
        } else if (trackType == TYPE_UHD.first) {
            return TYPE_UHD.second;
        }

        // Any value that matches no single flag, including 0 for non-video or a combined group
        // such as 3, gets weight 1.
        return 1f;
    }

    @Override
    public int getGroupType(int trackType1, int trackType2) {
        // For example SD and HD give 1|2 = 3; typesOverlap(3, 4) is false, while typesOverlap(3,
        // 2) is true.
        return trackType1 | trackType2;
    }

    @Override
    public boolean typesOverlap(int firstTypes, int secondTypes) {
        return (firstTypes & secondTypes) != 0;
    }
}
