// Stand-in for com.google.android.exoplayer2.source.ConcatenatingMediaSource (ExoPlayer 2 concatenating source): only the members that the first-commit files call.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Plays its sources one after the other; its timeline holds one window a source. */
public final class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> sources = new ArrayList<>();

    public synchronized void addMediaSource(MediaSource source) {
        sources.add(source);
    }

    public synchronized void addMediaSource(int index, MediaSource source) {
        sources.add(index, source);
    }

    public synchronized MediaSource getMediaSource(int index) {
        return sources.get(index);
    }

    public synchronized void removeMediaSource(int index) {
        sources.remove(index);
    }

    public synchronized void moveMediaSource(int currentIndex, int newIndex) {
        sources.add(newIndex, sources.remove(currentIndex));
    }

    public synchronized int getSize() {
        return sources.size();
    }

    @Override
    public Timeline prepareSource() throws IOException {
        final List<Timeline.Window> windows = new ArrayList<>();
        // The timeline is a snapshot, so sources that are added, moved or removed later change it
        // only on the next prepareSource, whereas ExoPlayer updates the playing timeline as the
        // list changes.
        for (MediaSource source : new ArrayList<>(sources)) {
            Timeline timeline = source.prepareSource();
            for (int i = 0; i < timeline.getWindowCount(); i++) {
                windows.add(timeline.getWindow(i, new Timeline.Window()));
            }
        }
        return new Timeline() {
            @Override
            public int getWindowCount() {
                return windows.size();
            }

            @Override
            public Window getWindow(int windowIndex, Window window) {
                Window w = windows.get(windowIndex);
                return window.set(w.windowStartTimeMs, w.isDynamic, w.durationUs, w.positionInFirstPeriodUs);
            }
        };
    }

    @Override
    public Object getManifest() {
        return sources.isEmpty() ? null : sources.get(0).getManifest();
    }

    @Override
    public long getLiveEdge(boolean allowEstimation) {
        return sources.isEmpty() ? C.TIME_UNSET : sources.get(0).getLiveEdge(allowEstimation);
    }
}
