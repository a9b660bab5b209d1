// Stand-in for com.google.android.exoplayer2.trackselection.BaseTrackSelection (ExoPlayer 2 base track selection): only the members that the first-commit files call.
package com.google.android.exoplayer2.trackselection;

import android.os.SystemClock;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;

import java.util.List;

public abstract class BaseTrackSelection implements TrackSelection {
    protected final TrackGroup group;
    protected final int length;
    protected final int[] tracks;
    private final Format[] formats;
    private final long[] blacklistUntilTimes;

    public BaseTrackSelection(TrackGroup group, int... tracks) {
        this.group = group;
        this.length = tracks.length;
        this.tracks = tracks;
        this.formats = new Format[length];
        // Tracks keep the caller's order; the library sorts them by decreasing bitrate.
        for (int i = 0; i < length; i++) {
            formats[i] = group.getFormat(tracks[i]);
        }
        this.blacklistUntilTimes = new long[length];
    }

    public final int length() {
        return length;
    }

    public final Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public final Format getSelectedFormat() {
        return formats[getSelectedIndex()];
    }

    public final boolean blacklist(int index, long blacklistDurationMs) {
        // Always succeeds; the library returns false when every other track is already
        // blacklisted.
        blacklistUntilTimes[index] = SystemClock.elapsedRealtime() + blacklistDurationMs;
        return true;
    }

    protected final boolean isBlacklisted(int index, long nowMs) {
        return blacklistUntilTimes[index] > nowMs;
    }

    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        return queue.size();
    }
}
