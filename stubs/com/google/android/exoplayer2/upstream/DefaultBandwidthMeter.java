// Stand-in for com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (ExoPlayer 2 default bandwidth meter): only the members that the first-commit files call.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.util.EventDispatcher;

/** Estimates the bitrate as the bytes moved over the time spent moving them, since its creation. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    public static final class Builder {
        private Handler eventHandler;
        private EventListener eventListener;

        public Builder setEventListener(Handler eventHandler, EventListener eventListener) {
            this.eventHandler = eventHandler;
            this.eventListener = eventListener;
            return this;
        }

        public DefaultBandwidthMeter build() {
            DefaultBandwidthMeter meter = new DefaultBandwidthMeter();
            if (eventHandler != null && eventListener != null) {
                meter.addEventListener(eventHandler, eventListener);
            }
            return meter;
        }
    }

    private final EventDispatcher<EventListener> eventDispatcher = new EventDispatcher<>();
    private long totalBytes;
    private long totalElapsedMs;
    private long sampleBytes;
    private long sampleStartMs;
    private int streams;
    private long bitrateEstimate;

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public TransferListener getTransferListener() {
        return this;
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        eventDispatcher.addListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // Counts every transfer, whatever isNetwork says; the library ignores non-network
        // transfers.
        if (streams++ == 0) {
            sampleStartMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        sampleBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (--streams > 0) {
            return;
        }
        final int elapsedMs = (int) (SystemClock.elapsedRealtime() - sampleStartMs);
        final long bytes = sampleBytes;
        totalBytes += bytes;
        totalElapsedMs += elapsedMs;
        if (totalElapsedMs > 0) {
            // An average over all transfers since creation, e.g. 500,000 bytes over 4,000 ms gives
            // 1,000,000 bits per second; the library uses a weighted percentile of recent samples
            // and starts from a nonzero estimate, not zero.
            bitrateEstimate = totalBytes * 8000 / totalElapsedMs;
        }
        final long bitrate = bitrateEstimate;
        sampleBytes = 0;
        eventDispatcher.dispatch(new EventDispatcher.Event<EventListener>() {
            @Override
            public void sendTo(EventListener listener) {
                listener.onBandwidthSample(elapsedMs, bytes, bitrate);
            }
        });
    }
}
