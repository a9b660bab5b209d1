/*
 * Exposes to ExoPlayer, as its bandwidth estimate, the bitrate of the latest sample pushed by a
 * BandwidthSampleSource, with no averaging. Each sample is also forwarded to two kinds of
 * listener: the listener given at construction, posted on its handler, and listeners registered
 * through addEventListener, via the EventDispatcher.
 */
package com.branovex.android.player;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.EventDispatcher;

/**
 * A {@link BandwidthMeter} which does not do any bandwidth estimation of its own.
 * It reports the bitrate of the bandwidth samples it receives.
 */
final class SimpleBandwidthMeter implements BandwidthSampleSource.EventListener, BandwidthMeter {
    @Nullable
    private final BandwidthMeter.EventListener eventListener;
    @Nullable
    private final Handler eventHandler;
    private final EventDispatcher<BandwidthMeter.EventListener> eventDispatcher;
    /**
     * Zero until the first sample arrives; afterwards it always holds the most recent sample's
     * bitrate.
     */
    private long bitrate;

    SimpleBandwidthMeter(@Nullable Handler eventHandler, @Nullable BandwidthMeter.EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventDispatcher = new EventDispatcher<>();
    }

    @Override
    public void onBandwidthSample(final int elapsedMs, final long bytes, boolean isFinal, final long bitrate) {
        // isFinal is ignored, so intermediate and final samples overwrite the estimate alike.
        this.bitrate = bitrate;
        notifyBandwidthSample(elapsedMs, bytes, bitrate);
    }

    /**
     * With no transfer listener, onBandwidthSample is the only way the estimate changes.
     */
    @Override
    public @Nullable
    TransferListener getTransferListener() {
        // No transfer listener is provided
        return null;
    }

    @Override
    public void addEventListener(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
        eventDispatcher.addListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(BandwidthMeter.EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    @Override
    public long getBitrateEstimate() {
        return bitrate;
    }

    /**
     * The constructor listener is notified only when both it and its handler are non-null, and
     * asynchronously via post. A listener registered both there and through addEventListener
     * receives every sample twice.
     */
    private void notifyBandwidthSample(final int elapsedMs, final long bytes,
                                       final long bitrate) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
                }
            });
        }
        eventDispatcher.dispatch(
                listener -> listener.onBandwidthSample(elapsedMs, bytes, bitrate));
    }
}
