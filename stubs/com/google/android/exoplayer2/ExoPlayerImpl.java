// Stand-in for com.google.android.exoplayer2.ExoPlayerImpl (the ExoPlayer 2 player): only the members that the first-commit files call.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player without decoders: it loads the timeline of the source it is handed (on a loader thread),
 * then moves through its states as a real player would on that media and calls its listeners on the
 * thread that made it: IDLE, BUFFERING while the source loads, READY once it has loaded, ENDED when the
 * position, advancing with the clock while playing, reaches the source's duration. Seeks buffer anew.
 */
final class ExoPlayerImpl implements ExoPlayer {
    private final Renderer[] renderers;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    private Object manifest;
    private final Timeline.Window window = new Timeline.Window();
    private float speed = 1f;
    /** Position in ms at {@link #baseRealtimeMs}. */
    private long basePositionMs;
    private long baseRealtimeMs;
    private int loadGeneration;

    private final Runnable endAction = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_READY && playWhenReady && getCurrentPosition() >= getDuration()) {
                basePositionMs = getDuration();
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    ExoPlayerImpl(Renderer[] renderers, TrackSelector trackSelector, LoadControl loadControl) {
        this.renderers = renderers;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(final MediaSource source) {
        this.mediaSource = source;
        final int generation = ++loadGeneration;
        basePositionMs = 0;
        baseRealtimeMs = SystemClock.elapsedRealtime();
        setState(STATE_BUFFERING);
        // Each prepare starts its own thread that calls the source's prepareSource and posts the
        // result back, whereas the library's player prepares sources on its single playback
        // thread. A result from an older prepare, or one that arrives after release, is dropped by
        // the generation check.
        Thread loader = new Thread("ExoPlayerImpl:loader") {
            @Override
            public void run() {
                Timeline loaded = null;
                Exception error = null;
                try {
                    loaded = source.prepareSource();
                } catch (Exception e) {
                    error = e;
                }
                final Timeline result = loaded;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || generation != loadGeneration) {
                            return;
                        }
                        if (failure != null) {
                            onError(failure);
                        } else {
                            onSourcePrepared(result);
                        }
                    }
                });
            }
        };
        loader.start();
    }

    private void onSourcePrepared(Timeline loaded) {
        timeline = loaded;
        manifest = mediaSource.getManifest();
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, manifest, TIMELINE_CHANGE_REASON_PREPARED);
        }
        if (state == STATE_BUFFERING) {
            markPosition();
            setState(STATE_READY);
            for (EventListener listener : listeners) {
                listener.onFullyBuffered();
            }
        }
    }

    private void onError(Exception cause) {
        ExoPlaybackException error = new ExoPlaybackException(cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        markPosition();
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleEnd();
    }

    private boolean advancing() {
        return state == STATE_READY && playWhenReady;
    }

    /** Fixes the position reached so far as the new base. */
    private void markPosition() {
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endAction);
        long duration = getDuration();
        if (advancing() && duration != C.TIME_UNSET && !isCurrentWindowDynamic()) {
            long remaining = Math.max(0, (long) ((duration - getCurrentPosition()) / speed));
            handler.postDelayed(endAction, remaining);
        }
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        markPosition();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        long duration = getDuration();
        long target = Math.max(0, positionMs);
        if (duration != C.TIME_UNSET) {
            target = Math.min(target, duration);
        }
        basePositionMs = target;
        baseRealtimeMs = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (state == STATE_READY || state == STATE_ENDED) {
            setState(STATE_BUFFERING);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && state == STATE_BUFFERING) {
                        setState(STATE_READY);
                        for (EventListener listener : listeners) {
                            listener.onSeekProcessed();
                        }
                    }
                }
            });
        } else {
            for (EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        }
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        markPosition();
        // Pitch is ignored here, whereas the library's player applies it to audio. Speed only
        // scales how fast the clock moves the position, and a speed of zero or below is taken as
        // 1.
        speed = playbackParameters.speed > 0 ? playbackParameters.speed : 1f;
        scheduleEnd();
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacks(endAction);
        listeners.clear();
    }

    @Override
    public PlayerMessage createMessage(PlayerMessage.Target target) {
        return new PlayerMessage(target);
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public Object getCurrentManifest() {
        return manifest;
    }

    @Override
    public int getCurrentPeriodIndex() {
        return 0;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public int getNextWindowIndex() {
        // Window indexes ignore repeat and shuffle modes: the current window is always 0, and the
        // next is 1 only when there are more windows, while the library asks the timeline.
        return timeline.getWindowCount() > 1 ? 1 : C.INDEX_UNSET;
    }

    @Override
    public int getPreviousWindowIndex() {
        return C.INDEX_UNSET;
    }

    @Override
    public long getDuration() {
        if (timeline.isEmpty()) {
            return C.TIME_UNSET;
        }
        long durationUs = timeline.getWindow(0, window).getDurationUs();
        return durationUs == C.TIME_UNSET ? C.TIME_UNSET : C.usToMs(durationUs);
    }

    @Override
    public long getCurrentPosition() {
        long position = basePositionMs;
        if (advancing()) {
            // Position follows the elapsed real-time clock, not the rendered media as in the
            // library's player.
            position += (long) ((SystemClock.elapsedRealtime() - baseRealtimeMs) * speed);
        }
        long duration = getDuration();
        return duration != C.TIME_UNSET && !isCurrentWindowDynamic() ? Math.min(position, duration) : position;
    }

    @Override
    public long getBufferedPosition() {
        // Once ready, the whole duration counts as buffered at once, unlike the library, which
        // reports how far loading has actually reached.
        if (state == STATE_READY || state == STATE_ENDED) {
            long duration = getDuration();
            return duration != C.TIME_UNSET ? duration : getCurrentPosition();
        }
        return getCurrentPosition();
    }

    @Override
    public long getBackBufferedPosition() {
        return 0;
    }

    @Override
    public long getPositionInPeriod() {
        return getCurrentPosition();
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return !timeline.isEmpty() && timeline.getWindow(0, window).isDynamic;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public long getContentDuration() {
        return getDuration();
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }
}
