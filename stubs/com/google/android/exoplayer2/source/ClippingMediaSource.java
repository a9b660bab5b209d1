// Stand-in for com.google.android.exoplayer2.source.ClippingMediaSource (ExoPlayer 2 clipping source): only the members that the first-commit files call.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/** Clips the window of the source it wraps to [start, end] (end Long.MIN_VALUE: the source's end). */
public final class ClippingMediaSource implements MediaSource {
    private final MediaSource mediaSource;
    private final long startUs;
    private final long endUs;

    public ClippingMediaSource(MediaSource mediaSource, long startPositionUs, long endPositionUs) {
        this.mediaSource = mediaSource;
        this.startUs = startPositionUs;
        this.endUs = endPositionUs;
    }

    @Override
    public Timeline prepareSource() throws IOException {
        Timeline timeline = mediaSource.prepareSource();
        if (timeline.isEmpty()) {
            return timeline;
        }
        // No clip bounds are checked, whereas ExoPlayer throws an IllegalClippingException when
        // the start lies past the end.
        Timeline.Window window = timeline.getWindow(0, new Timeline.Window());
        long end = endUs == Long.MIN_VALUE ? window.durationUs : (window.durationUs == C.TIME_UNSET ? endUs : Math.min(endUs, window.durationUs));
        long duration = end == C.TIME_UNSET ? C.TIME_UNSET : end - startUs;
        return Timeline.single(window.windowStartTimeMs, window.isDynamic, duration, window.positionInFirstPeriodUs + startUs);
    }

    @Override
    public Object getManifest() {
        return mediaSource.getManifest();
    }

    @Override
    public long getLiveEdge(boolean allowEstimation) {
        return mediaSource.getLiveEdge(allowEstimation);
    }
}
