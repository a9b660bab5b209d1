// Stand-in for com.google.android.exoplayer2.trackselection.TrackSelection (ExoPlayer 2 track selection): only the members that the first-commit files call.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.util.List;

/**
 * Declares only the getters, update and queue evaluation used elsewhere, fewer members than the
 * library interface has.
 */
public interface TrackSelection {
    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks);
    }

    Format getSelectedFormat();

    int getSelectedIndex();

    int getSelectionReason();

    Object getSelectionData();

    void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs);

    int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue);
}
