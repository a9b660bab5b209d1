/*
 * Estimates network bitrate by feeding byte and time samples into the DefaultBandwidthMeter base
 * through push. Samples come either ready-made through onBandwidthSample or are built from
 * ExoPlayer TransferListener callbacks. For transfers, a per-source TransferData gathers bytes
 * between onTransferStart and onTransferEnd and flushes a sample whenever a time or byte threshold
 * is reached, plus a final one at the end. Every sample is then reported to the optional
 * BranovexBandwidthMeter.EventListener and to the ExoPlayer listeners added through
 * addEventListener, each together with the current estimate. The Builder is the only way to
 * construct an instance.
 */
package com.branovex.android.player;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.abr.gen.Configuration;
import com.branovex.abr.gen.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.EventDispatcher;

import java.util.HashMap;

/**
 * Implementation of {@link BandwidthMeter} that takes samples both from a
 * {@link BandwidthSampleSource} and from {@link TransferListener} callbacks.
 */
public final class BranovexBandwidthMeter extends DefaultBandwidthMeter implements BandwidthMeter, BandwidthSampleSource.EventListener, TransferListener {

    /**
     * Default threshold in # of bytes.
     */
    private static final int DEFAULT_THRESHOLD_BYTES = 512 * 1024;
    /**
     * Default threshold in time ms.
     */
    private static final int DEFAULT_THRESHOLD_TIME_MS = 1000;

    /**
     * Pending bytes at which onBytesTransferred flushes a sample; the default is 512 KiB (524288
     * bytes).
     */
    private final int bytesThreshold;
    /**
     * Time since the last flush after which a sample is pushed whatever the byte count; the
     * default is 1000 ms.
     */
    private final int timeThresholdMs;
    @NonNull
    private final Clock clock;

    /**
     * Holds the ExoPlayer BandwidthMeter listeners, each called on the Handler it was added with.
     */
    private final EventDispatcher<BandwidthMeter.EventListener> eventDispatcher = new EventDispatcher<>();
    /**
     * Measured from onTransferStart to onTransferEnd, and updated only when bytes are still
     * pending at the end of a transfer.
     */
    private long lastSegmentDownloadMs;
    @Nullable
    private final BranovexBandwidthMeter.EventListener eventListener;

    @NonNull
    private HashMap<Object, TransferData> transferDataMap = new HashMap<>();


    private BranovexBandwidthMeter(@NonNull final Configuration conf, int bytesThreshold, int timeThresholdMs, @Nullable EventListener eventListener) {
        super(conf);
        this.bytesThreshold = bytesThreshold;
        this.timeThresholdMs = timeThresholdMs;
        this.clock = Clock.DEFAULT;
        this.eventListener = eventListener;
    }

    /**
     * @return The time in ms it took to download the last segment.
     */
    public long getLastSegmentDownloadMs() {
        return lastSegmentDownloadMs;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return getEstimateBps();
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
    public void onBandwidthSample(int durationMs, long transferredBytes, boolean pushOnly, long bitrate) {
        // These samples arrive already aggregated, so they are pushed as-is with the given
        // pushOnly flag, and transferredBytes is reported as both the total and the sample size.
        long elapsedMs = durationMs;
        push(transferredBytes, elapsedMs, pushOnly);

        notifyEventListeners(elapsedMs, transferredBytes, transferredBytes);
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // A source that starts again reuses its entry, and all counters are reset here, so
        // leftover bytes from an unfinished earlier transfer are dropped.
        TransferData checkpoint = transferDataMap.get(source);
        if (checkpoint == null) {
            checkpoint = new TransferData();
            transferDataMap.put(source, checkpoint);
        }
        checkpoint.lastReportedTimeMs = clock.elapsedRealtime();
        checkpoint.startTimeMs = checkpoint.lastReportedTimeMs;
        // DataSpec.length can be C.LENGTH_UNSET when the length is unknown; the value is only
        // passed on to the listener as the total bytes.
        checkpoint.totalBytes = dataSpec.length;
        checkpoint.pendingBytes = 0;
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // not considered
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        TransferData checkpoint = transferDataMap.get(source);
        // Bytes from a source that has no entry from onTransferStart are ignored.
        if (checkpoint != null) {
            final long now = clock.elapsedRealtime();
            long deltaMs = now - checkpoint.lastReportedTimeMs;
            checkpoint.pendingBytes += bytesTransferred;
            // Example with the defaults: three reads of 200000 bytes within 300 ms give pending
            // totals of 200000, 400000, then 600000 ≥ 524288, so one sample of 600000 bytes over
            // about 300 ms is pushed. A single small read that arrives 1000 ms after the last
            // flush is pushed on the time rule instead.
            if (deltaMs >= timeThresholdMs || checkpoint.pendingBytes >= bytesThreshold) {
                push(checkpoint.pendingBytes, deltaMs, true);
                notifyEventListeners(deltaMs, checkpoint.totalBytes, checkpoint.pendingBytes);
                // Starting the next interval at this flush keeps bytes and time from being counted
                // twice.
                checkpoint.lastReportedTimeMs = now;
                checkpoint.pendingBytes = 0;
            }
        }
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        TransferData checkpoint = transferDataMap.get(source);
        if (checkpoint != null) {
            // If onBytesTransferred already flushed everything, no final sample is pushed and
            // lastSegmentDownloadMs keeps its previous value.
            if (checkpoint.pendingBytes != 0) {
                final long now = clock.elapsedRealtime();
                long deltaMs = now - checkpoint.lastReportedTimeMs;
                lastSegmentDownloadMs = (now - checkpoint.startTimeMs);
                // The final sample passes false for pushOnly, unlike the threshold flushes in
                // onBytesTransferred.
                push(checkpoint.pendingBytes, deltaMs, false);
                notifyEventListeners(deltaMs, checkpoint.totalBytes, checkpoint.pendingBytes);
            }
            // Removed even when nothing was pending, so further bytes for this source are ignored
            // until the next onTransferStart.
            transferDataMap.remove(source);
        }
    }

    /**
     * The Branovex listener also receives totalBytes, while the ExoPlayer listeners get only the
     * sample bytes. The estimate is read after push, so it already includes this sample.
     */
    private void notifyEventListeners(final long elapsedMs, final long totalBytes, final long bytes) {
        if (eventListener != null) {
            eventListener.onBandwidthSample((int) elapsedMs, totalBytes, bytes, getEstimateBps());
        }
        // The lambda parameter hides the field of the same name; inside the lambda it is each
        // registered ExoPlayer listener.
        eventDispatcher.dispatch(eventListener -> {
            long estBitrate = getEstimateBps();
            eventListener.onBandwidthSample((int) elapsedMs, bytes, estBitrate);
        });
    }


    @Override
    @Nullable
    public TransferListener getTransferListener() {
        // Returning itself lets the player route transfer callbacks straight into this meter.
        return this;
    }

    public interface EventListener {
        void onBandwidthSample(int elapsedMs, long totalBytes, long bytesForThisSample, long bitrate);
    }

    /**
     * Per-source progress: startTimeMs covers the whole transfer, while lastReportedTimeMs and
     * pendingBytes cover the interval since the last flush.
     */
    private class TransferData {
        long startTimeMs;
        long lastReportedTimeMs;
        long totalBytes;
        int pendingBytes;
    }

    public final static class Builder {

        private static final int DEFAULT_PERCENTILE_WEIGHT = 2000;
        private static final float DEFAULT_PERCENTILE = 0.5f;
        private static final float DEFAULT_ALPHA = 0.4f;
        private static final long DEFAULT_MIN_SAMPLED_BYTES = 256 * 1024;
        private static final long DEFAULT_BITRATE_ESTIMATE = 500_000l;
        private static final float DEFAULT_ESTIMATE_FRACTION = 1.0f;

        private int bytesThreshold = DEFAULT_THRESHOLD_BYTES;
        private int timeThresholdMs = DEFAULT_THRESHOLD_TIME_MS;
        private int percentileWeight = DEFAULT_PERCENTILE_WEIGHT;
        private float percentile = DEFAULT_PERCENTILE;
        private float alpha = DEFAULT_ALPHA;
        private long minSampledBytes = DEFAULT_MIN_SAMPLED_BYTES;
        private long defaultBitrateEstimate = DEFAULT_BITRATE_ESTIMATE;
        private float estimateFraction = DEFAULT_ESTIMATE_FRACTION;

        @Nullable
        private EventListener eventListener;

        public BranovexBandwidthMeter.Builder setBytesThreshold(int bytesThreshold) {
            this.bytesThreshold = bytesThreshold;
            return this;
        }

        public BranovexBandwidthMeter.Builder setTimeThresholdMs(int timeThresholdMs) {
            this.timeThresholdMs = timeThresholdMs;
            return this;
        }

        /**
         * The weight of the samples taken into account by the percentile estimate.
         *
         * @param percentileWeight the sample weight
         * @return The builder itself for chaining.
         */
        public BranovexBandwidthMeter.Builder setPercentileWeight(int percentileWeight) {
            this.percentileWeight = percentileWeight;
            return this;
        }

        /**
         * Defines the percentile used from all samples.
         *
         * @param percentile the percentile
         * @return The builder itself for chaining.
         */
        public BranovexBandwidthMeter.Builder setPercentile(float percentile) {
            this.percentile = percentile;
            return this;
        }

        /**
         * The smoothing weight of the estimate.
         *
         * @param weight from [0.0f,1.0f]
         */
        public Builder setAlpha(float weight) {
            this.alpha = weight;
            return this;
        }

        /**
         * The minimal size of bytes transmitted before a new sample is taken.
         *
         * @param minSampledBytes in bytes
         */
        public Builder setMinSampledBytes(long minSampledBytes) {
            this.minSampledBytes = minSampledBytes;
            return this;
        }

        /**
         * The default estimate which is provided till the first true estimate will take place.
         *
         * @param defaultBitrateEstimate in bps
         */
        public BranovexBandwidthMeter.Builder setDefaultBitrateEstimate(long defaultBitrateEstimate) {
            this.defaultBitrateEstimate = defaultBitrateEstimate;
            return this;
        }

        /**
         * Defines the fraction the measured rate should be limited to.
         *
         * @param fraction from [0.0f,1.0f]
         * @return The builder itself for chaining.
         */
        public Builder setEstimateFraction(float fraction) {
            this.estimateFraction = fraction;
            return this;
        }

        public BranovexBandwidthMeter.Builder setEventListener(@Nullable EventListener eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        /**
         * Only the tuning values go into the Configuration, each as a string under its own key.
         * The byte and time thresholds and the listener go straight to the constructor.
         */
        public BranovexBandwidthMeter build() {
            Configuration conf = new Configuration();
            conf.put("percentileWeight", String.valueOf(percentileWeight));
            conf.put("percentile", String.valueOf(percentile));
            conf.put("alpha", String.valueOf(alpha));
            conf.put("minSampledBytes", String.valueOf(minSampledBytes));
            conf.put("defaultBitrateEstimate", String.valueOf(defaultBitrateEstimate));
            conf.put("estimateFraction", String.valueOf(estimateFraction));
            return new BranovexBandwidthMeter(conf, bytesThreshold, timeThresholdMs, eventListener);
        }
    }
}
