/*
 * Chooses which video track ExoPlayer loads next. The choice per evaluation comes from one of four
 * AbrAlgorithm strategies, picked by the configured method number. On top of that sit
 * manual-selection overrides, buffer-based hysteresis, blacklist avoidance and a log line per
 * evaluation. Factory builds selections that share one ConfigurationWrapper, which reads settings
 * live from a PlayerController when one exists and otherwise uses defaults. A bandwidth listener
 * registered in the constructor lets the active algorithm cancel the renderer's current load,
 * while updateSelectedTrack copies the algorithm's reason and description into the outer fields
 * that logFormatChange prints.
 */
package com.branovex.android.player;

import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.abr.gen.CommonAbr;
import com.branovex.abr.gen.Configuration;
import com.branovex.abr.gen.State;
import com.branovex.android.SdkConsts;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Track indices follow BaseTrackSelection's ordering, which ExoPlayer sorts by descending bitrate,
 * so index 0 is the highest-bitrate format and length - 1 the lowest; the strategies and the
 * initial-selection values rely on that order.
 */
class VideoTrackSelection extends BaseTrackSelection {
    private final static String TAG = "VideoTrackSelection";
    /**
     * Index into this selection's tracks; -1 until the constructor assigns it, then overwritten on
     * each updateSelectedTrack unless a manual format or keep-initial setting freezes it.
     */
    private int selectedIndex;
    /**
     * ExoPlayer selection reason code; SELECTION_REASON_MANUAL here lets updateSelectedTrack
     * return early and, with a manual format, makes the bandwidth listener skip aborts.
     */
    private int reason;
    /**
     * Text cause of the last decision, used only in the log line built by logFormatChange.
     */
    private String switchDescription = "";
    /**
     * Shared with every selection the same Factory creates; configuration is read through it on
     * each use rather than cached here.
     */
    @NonNull
    private final ConfigurationWrapper configurationWrapper;
    /**
     * Strategy chosen once in the constructor; it keeps its own state across evaluations.
     */
    @NonNull
    private final AbrAlgorithm algorithm;

    /**
     * The algorithm must exist before the initial index is chosen. The initial index then comes
     * first from a manual format match and otherwise from the algorithm's first evaluation.
     */
    private VideoTrackSelection(TrackGroup group, int[] tracks, @NonNull final ConfigurationWrapper configurationWrapper) {
        super(group, tracks);
        this.configurationWrapper = configurationWrapper;
        AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();

        selectedIndex = -1;
        reason = C.SELECTION_REASON_ADAPTIVE;
        switchDescription = "ABR";

        // Method 2 cycles, 3 flips and 4 uses the CommonAbr engine; any other value falls back to
        // the bandwidth-estimate strategy.
        switch (abrConfiguration.method) {
            case 2:
                algorithm = new IteratingAdaptation(this);
                break;
            case 3:
                algorithm = new FlipAdaptation(this);
                break;
            case 4:
                algorithm = new NetworkCommonAdaptation(this);
                break;
            default:
                algorithm = new NetworkBasedAdaptation(this);
                break;
        }

        // If we have a manual selection it has a higher priority than initialTrackSelection
        if (abrConfiguration.manualSelection != null) {
            // Returns -1 when no format matches, which lets the next block fall back to the
            // algorithm.
            selectedIndex = findManuallySelectedTrack(abrConfiguration);
            reason = C.SELECTION_REASON_MANUAL;
        }

        if (selectedIndex < 0) {
            // Long.MIN_VALUE as nowMs makes NetworkBasedAdaptation skip blacklist checks on this
            // first evaluation; position and buffer are passed as zero.
            selectedIndex = algorithm.updateSelectedTrack(0, 0, Long.MIN_VALUE);
        }

        // Marking the reason manual freezes the index chosen above, because updateSelectedTrack
        // returns early while the reason is manual and keepInitialSelection is set.
        if (abrConfiguration.keepInitialSelection) {
            reason = C.SELECTION_REASON_MANUAL;
            switchDescription = "Keep-Initial";
        }


        // Without a PlayerController no listener is registered, so abortDownload is never
        // consulted and loads are never cancelled from here.
        if (configurationWrapper.playerController != null) {
            configurationWrapper.playerController.getPlayerListeners().addListener(new BranovexBandwidthMeter.EventListener() {
                @Override
                public void onBandwidthSample(int elapsedMs, long bytes, long bytesForThisSample, long bitrate) {
                    // Configuration is re-read per sample, so a manual format set after
                    // construction also suppresses aborts.
                    AbrConfiguration c = configurationWrapper.getAbrConfiguration();
                    if (reason == C.SELECTION_REASON_MANUAL && c != null && c.manualSelection != null) {
                        // When we have manual selection we will never abort a download
                        return;
                    }

                    // Only NetworkCommonAdaptation can return true; it has already moved its own
                    // current index, and here the renderer's current sample stream stops loading.
                    if (algorithm.abortDownload(bytes, bitrate, elapsedMs)) {
                        if (configurationWrapper.renderer != null) {
                            SampleStream sampleStream = configurationWrapper.renderer.getStream();
                            if (sampleStream != null) {
                                sampleStream.cancelLoading();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getSelectionReason() {
        return reason;
    }


    @Override
    public Object getSelectionData() {
        return null;
    }

    /**
     * Runs the algorithm and copies its reason and description. The choice may then be reverted by
     * buffer hysteresis and moved off a blacklisted track. A quality-change event fires only when
     * the final index differs from the one before this call.
     */
    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
        AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();
        // Both parts are needed: a manual reason alone, such as the one NetworkCommonAdaptation
        // reports for an initial choice, still lets the algorithm run on the next call.
        if (reason == C.SELECTION_REASON_MANUAL && (abrConfiguration.manualSelection != null || abrConfiguration.keepInitialSelection)) {
            logFormatChange(bufferedDurationUs);
            return;
        }
        // Wall-clock milliseconds for the blacklist check and the algorithm, not a playback
        // position.
        long nowMs = SystemClock.elapsedRealtime();

        // Kept to detect a switch and as the index to revert to under hysteresis.
        int lastIndex = selectedIndex;
        selectedIndex = algorithm.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, nowMs);

        switchDescription = algorithm.reasonDescription();
        reason = algorithm.reason();

        if (selectedIndex == lastIndex) {
            logFormatChange(bufferedDurationUs);
            return;
        }

        Format lastFormat = getFormat(lastIndex);
        Format newFormat = getFormat(selectedIndex);

        // Hysteresis example: with minDurationForQualityIncreaseUs at 10 s and 6 s buffered, a
        // move to a higher bitrate is dropped. Likewise, a move down is dropped once the buffer
        // reaches maxDurationForQualityDecreaseUs, and equal bitrates pass through.
        if (newFormat.bitrate > lastFormat.bitrate && bufferedDurationUs < abrConfiguration.minDurationForQualityIncreaseUs) {
            switchDescription = "Unchanged because Buffer < Min-Duration-For-Quality-Increase";
            selectedIndex = lastIndex;
        } else if (newFormat.bitrate < lastFormat.bitrate && bufferedDurationUs >= abrConfiguration.maxDurationForQualityDecreaseUs) {
            switchDescription = "Unchanged because Buffer >= Max-Duration-For-Quality-Decrease";
            selectedIndex = lastIndex;
        }

        // Runs after hysteresis, so even a reverted index is moved if it is blacklisted.
        if (isBlacklisted(selectedIndex, nowMs)) {
            // Look for a non-blacklisted track at a lower quality first, then at a higher one
            int tmpIndex;
            // Scans toward index 0 from the current index. With tracks 0..3 where 2 and 1 are
            // blacklisted, starting at 2 it stops at 0. Only when every index down to 0 is
            // blacklisted does the second loop scan toward the end.
            for (tmpIndex = selectedIndex; tmpIndex >= 0 && isBlacklisted(tmpIndex, nowMs); tmpIndex--) {
            }

            if (tmpIndex < 0) {
                for (tmpIndex = selectedIndex; tmpIndex < length() && isBlacklisted(tmpIndex, nowMs); tmpIndex++) {
                }
            }

            switchDescription = "Current selection blacklisted switch from " + selectedIndex + " to " + tmpIndex;
            selectedIndex = tmpIndex;
        }

        // Compared with the index from before this evaluation, so a switch that hysteresis
        // reverted fires no event.
        if (selectedIndex != lastIndex) {
            PlayerController playerController = configurationWrapper.playerController;
            if (playerController != null) {
                playerController.getPlayerListeners().fireVideoQualityChanged(playerController, selectedIndex);
            }
        }

        logFormatChange(bufferedDurationUs);
    }

    /**
     * Tells ExoPlayer how many queued chunks to keep: returning i discards chunks from i onward,
     * and returning the queue size discards nothing.
     */
    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        if (queue.isEmpty()) {
            return 0;
        }

        AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();
        float speed = configurationWrapper.getPlaybackSpeed();

        int queueSize = queue.size();
        // Media time from the playhead to the end of the last queued chunk, converted to playout
        // time; at speed 2, 20 s of media gives 10 s.
        long playoutDurationInQueue = Util.getPlayoutDurationForMediaDuration(queue.get(queueSize - 1).endTimeUs - playbackPositionUs, speed);
        // Too little is buffered to spare any of it, so everything is kept.
        if (playoutDurationInQueue < abrConfiguration.minDurationToRetainAfterDiscardUs) {
            return queueSize;
        }

        // Asks what the algorithm would pick with the queue's playout duration as the buffer. The
        // call also advances any state the algorithm keeps, such as the cycling and flipping
        // counters.
        Format formatWeWouldSelectNow = getFormat(algorithm.updateSelectedTrack(playbackPositionUs, playoutDurationInQueue, SystemClock.elapsedRealtime()));
        // Checks the outer reason from the last updateSelectedTrack, not anything produced by the
        // call above.
        if(reason == C.SELECTION_REASON_MANUAL) {
            // Don't interfere with a manual selection
            return queueSize;
        }
        for (int i = 0; i < queueSize; i++) {
            MediaChunk chunk = queue.get(i);
            Format format = chunk.trackFormat;

            // Never discard the part of the queue that has to be retained after a discard
            if (Util.getPlayoutDurationForMediaDuration(chunk.startTimeUs - playbackPositionUs, speed) >= abrConfiguration.minDurationToRetainAfterDiscardUs) {
                // Example: retain 10 s, playhead 0, a 640x360 1 Mbps chunk starting at 12 s and a
                // 1280x720 3 Mbps choice now. The chunk is far enough ahead, has a lower bitrate,
                // is below both limits and is shorter, so its index is returned.
                if (format.bitrate < formatWeWouldSelectNow.bitrate) {
                    // Only discard chunks below HD resolution
                    if (format.height != Format.NO_VALUE && format.height < 720 && format.width != Format.NO_VALUE && format.width < 1280) {
                        if (format.height < formatWeWouldSelectNow.height) {
                            // Discard only if the new selection has a higher resolution
                            return i;
                        }
                    }
                }
            }
        }

        return queueSize;
    }

    /**
     * Whether we should reset the current track on selection.
     *
     * @param format The format to compare with the selected format
     * @param trackType The track type
     * @return false if the selection is not manual or if the given video format matches the selected format,
     * true otherwise.
     */
    boolean resetTrackOnManualSelection(@Nullable Format format, int trackType) {
        if (getSelectionReason() == C.SELECTION_REASON_MANUAL) {
            // While the selection is manual, a null format or a non-video track type always calls
            // for a reset.
            if (format != null && trackType == C.TRACK_TYPE_VIDEO) {
                return !Util.areEqual(format, getSelectedFormat());
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first index whose format satisfies matches(), so among identical formats the
     * lowest index wins.
     */
    private int findManuallySelectedTrack(@NonNull AbrConfiguration abrConfiguration) {
        if (abrConfiguration.manualSelection == null) {
            return -1;
        }

        for (int i = 0; i < length; i++) {
            Format format = getFormat(i);
            if (matches(abrConfiguration.manualSelection, format)) {
                return i;
            }
        }

        Log.w(TAG, "No format matches manual format selection: " + formatToString(abrConfiguration.manualSelection));
        return -1;
    }

    /**
     * Called on every exit of updateSelectedTrack, so each evaluation logs one line. The line
     * holds the reason, buffer and allocator levels, bandwidth estimate, hysteresis thresholds,
     * index count and chosen format.
     */
    private void logFormatChange(final long bufferedDurationUs) {
        AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();
        BranovexLoadControl loadControl = configurationWrapper.getLoadControl();

        // Zero without a PlayerController; bitrateToString treats only negative values as the
        // initial case.
        long bitrate = configurationWrapper.playerController != null ? configurationWrapper.playerController.getBitrateEstimate() : 0;

        Log.i(TAG,
                String.format(
                        "Track selection [T: %s (%s)] [BT: %s] [BM: %s] [BE: %s] [SB: %s/%s] [I: %d/%d] [F: %s]",
                        SdkConsts.selectionReasonToString(reason),
                        switchDescription,
                        bufferTimesToString(bufferedDurationUs, loadControl),
                        loadControlToString(loadControl),
                        bitrateToString(bitrate, abrConfiguration),
                        StringUtils.stringForTime(abrConfiguration.minDurationForQualityIncreaseUs, TimeUnit.MICROSECONDS),
                        StringUtils.stringForTime(abrConfiguration.maxDurationForQualityDecreaseUs, TimeUnit.MICROSECONDS),
                        selectedIndex,
                        tracks.length,
                        formatToString(getSelectedFormat())
                )
        );
    }

    /**
     * Compares width, height, bitrate, codecs and frame rate only, so ids, languages and other
     * Format fields are ignored. Frame rates must be exactly equal as floats, and two null codec
     * strings count as equal.
     */
    static boolean matches(Format left, Format right) {
        return left.width == right.width
                && left.height == right.height
                && left.bitrate == right.bitrate
                && Util.areEqual(left.codecs, right.codecs)
                && left.frameRate == right.frameRate;
    }

    /**
     * Without a load control only the current buffer time is shown; with one, its min and max
     * buffer times are added.
     */
    @NonNull
    private static String bufferTimesToString(final long bufferedDurationUs, @Nullable BranovexLoadControl loadControl) {
        if (loadControl != null) {
            return String.format(
                    "C:%s|Min:%s|Max:%s",
                    StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS),
                    StringUtils.stringForTime(loadControl.getMinBufferUs(), TimeUnit.MICROSECONDS),
                    StringUtils.stringForTime(loadControl.getMaxBufferUs(), TimeUnit.MICROSECONDS)
            );
        }
        return String.format("C:%s", StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS));
    }

    @NonNull
    private static String loadControlToString(final BranovexLoadControl loadControl) {
        if (loadControl != null && loadControl.getAllocator() != null) {
            int target = loadControl.getTargetBufferSize();
            double current = loadControl.getAllocator().getTotalBytesAllocated();
            return String.format("%.2f%% C:%s|T:%s",
                    current / (double) target * 100d,
                    StringUtils.stringForComputerSize(loadControl.getAllocator().getTotalBytesAllocated()),
                    StringUtils.stringForComputerSize(target)
            );
        }

        return "";
    }

    /**
     * Bitrate goes through stringForBitrate while codecs is printed as is, so a null codecs value
     * appears literally.
     */
    private static String formatToString(Format f) {
        if (f == null) {
            return "Format{null}";
        } else {
            return String.format(
                    "%dx%d @ %s %s %.2f fps",
                    f.width,
                    f.height,
                    StringUtils.stringForBitrate(f.bitrate),
                    f.codecs,
                    f.frameRate

            );
        }
    }

    /**
     * A negative estimate prints maxInitialBitrate marked as initial. Otherwise, for example, 4
     * Mbps with fraction 0.7 shows an effective 2.8 Mbps.
     */
    private static String bitrateToString(long bitrate, final AbrConfiguration abrConfiguration) {
        if (bitrate < 0) {
            return StringUtils.stringForBitrate(abrConfiguration.maxInitialBitrate) + " (Initial)";
        } else {
            return String.format("%s (Effective: %s Fraction: %.2f)",
                    StringUtils.stringForBitrate(bitrate),
                    StringUtils.stringForBitrate((long) (bitrate * abrConfiguration.bandwidthFraction)),
                    abrConfiguration.bandwidthFraction
            );
        }
    }

    /**
     * Strategy contract. updateSelectedTrack returns an index into s, abortDownload returns true
     * when the running load should be cancelled, and reason and reasonDescription report the last
     * decision. The outer bandwidth listener passes its byte count as activeSegment.
     */
    private abstract class AbrAlgorithm {

        /**
         * Every strategy is built with the outer this, so s and the implicit outer instance are
         * the same selection.
         */
        @NonNull
        VideoTrackSelection s;

        AbrAlgorithm(@NonNull VideoTrackSelection s) {
            this.s = s;
        }

        abstract int updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long nowMs);

        abstract boolean abortDownload(long activeSegment, long bitrate, long elapsedMs);

        abstract int reason();

        abstract String reasonDescription();
    }

    /**
     * Picks the first track, in descending-bitrate order, whose bitrate times playback speed fits
     * the bandwidth estimate times bandwidthFraction; it never aborts downloads.
     */
    private class NetworkBasedAdaptation extends AbrAlgorithm implements BandwidthMeter.EventListener {
        @NonNull
        private final BandwidthMeter bandwidthMeter;
        private String switchDescription = "ABR";
        private int reason = C.SELECTION_REASON_ADAPTIVE;

        NetworkBasedAdaptation(@NonNull VideoTrackSelection s) {
            super(s);
            // With an external sample source, a SimpleBandwidthMeter is fed from it. Otherwise a
            // DefaultBandwidthMeter is built and, when a controller exists, added to the
            // controller's listeners.
            if (configurationWrapper.bandwidthSampleSource != null) {
                bandwidthMeter = new SimpleBandwidthMeter(configurationWrapper.eventHandler, this);
                configurationWrapper.bandwidthSampleSource.setEventListener((SimpleBandwidthMeter) bandwidthMeter);
            } else {
                DefaultBandwidthMeter.Builder bandwidthMeterBuilder = new DefaultBandwidthMeter.Builder();
                if (configurationWrapper.eventHandler != null && configurationWrapper.eventListener != null) {
                    // Samples are routed to this class only when both a handler and an outer
                    // listener exist, the same condition onBandwidthSample checks before
                    // forwarding.
                    bandwidthMeterBuilder.setEventListener(configurationWrapper.eventHandler, this);
                }
                DefaultBandwidthMeter meter = bandwidthMeterBuilder.build();
                bandwidthMeter = meter;
                if (configurationWrapper.playerController != null) {
                    configurationWrapper.playerController.getPlayerListeners().addListener(meter);
                }
            }
        }

        /**
         * Re-posts each sample onto eventHandler; the three-value callback fills both byte
         * arguments of the four-value listener with the same count.
         */
        @Override
        public void onBandwidthSample(final int elapsedMs, final long bytes, final long bitrate) {
            if (configurationWrapper.eventHandler != null && configurationWrapper.eventListener != null) {
                configurationWrapper.eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        configurationWrapper.eventListener.onBandwidthSample(elapsedMs, bytes, bytes, bitrate);
                    }
                });
            }
        }

        @Override
        public int reason() {
            return reason;
        }

        @Override
        public String reasonDescription() {
            return switchDescription;
        }

        @Override
        public int updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
            AbrConfiguration abrConfiguration = s.configurationWrapper.getAbrConfiguration();

            long bitrate = bandwidthMeter.getBitrateEstimate();
            // An estimate of exactly 1000000 takes the initial branch, where maxInitialBitrate
            // replaces it and the reason becomes initial. Otherwise, for example, 2 Mbps with
            // fraction 0.75 gives an effective 1.5 Mbps.
            long effectiveBitrate = bitrate == 1000000L ? abrConfiguration.maxInitialBitrate : (long) (bitrate * abrConfiguration.bandwidthFraction);
            reason = C.SELECTION_REASON_ADAPTIVE;
            if (bitrate == 1000000L) {
                reason = C.SELECTION_REASON_INITIAL;
                // -1000 returns the last index and -2000 returns index 0, while a non-negative
                // value is returned directly as the index; other negative values fall through to
                // ABR.
                if (abrConfiguration.initialTrackSelection == -1000) {
                    switchDescription = "Manual initial Lowest Quality";
                    return s.tracks.length - 1;
                } else if (abrConfiguration.initialTrackSelection == -2000) {
                    switchDescription = "Manual initial Highest Quality";
                    return 0;
                } else if (abrConfiguration.initialTrackSelection >= 0) {
                    switchDescription = "Manual initial Index " + abrConfiguration.initialTrackSelection;
                    return abrConfiguration.initialTrackSelection;
                }
            }

            switchDescription = "ABR";

            float speed = configurationWrapper.getPlaybackSpeed();
            // Stays 0 when every track is blacklisted, since each one is skipped.
            int lowestQualityEnabledTrack = 0;

            // With tracks at 3, 1.8 and 1.2 Mbps, speed 1 and an effective 1.5 Mbps, this returns
            // 2. At speed 1.5 none fits (1.2 x 1.5 = 1.8), and the last non-blacklisted index,
            // also 2, is returned.
            for (int i = 0; i < s.length; i++) {
                if (nowMs != Long.MIN_VALUE && s.isBlacklisted(i, nowMs)) {
                    continue;
                }

                // Check bitrate estimate
                if (Math.round(s.getFormat(i).bitrate * speed) <= effectiveBitrate) {
                    return i;
                } else {
                    lowestQualityEnabledTrack = i;
                }
            }
            return lowestQualityEnabledTrack;
        }

        @Override
        public boolean abortDownload(long activeSegment, long bitrate, long elapsedMs) {
            return false;
        }
    }

    /**
     * Cycles downward through the indices, one step per call; with three tracks it yields 2, 1, 0,
     * 2 and so on, starting from -1.
     */
    private class IteratingAdaptation extends AbrAlgorithm {
        int last = -1;

        IteratingAdaptation(@NonNull VideoTrackSelection s) {
            super(s);
        }

        @Override
        public int updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
            last--;
            if (last < 0) {
                last = s.tracks.length - 1;
            }
            return last;
        }

        @Override
        public boolean abortDownload(long activeSegment, long bitrate, long elapsedMs) {
            return false;
        }

        @Override
        public int reason() {
            return C.SELECTION_REASON_ADAPTIVE;
        }

        @Override
        public String reasonDescription() {
            return "Iterating";
        }
    }

    /**
     * Alternates between the last index and 0 on each call, starting with the last; with four
     * tracks it gives 3, 0, 3, 0.
     */
    private class FlipAdaptation extends AbrAlgorithm {

        int last = -1;

        FlipAdaptation(@NonNull VideoTrackSelection s) {
            super(s);
        }

        @Override
        public int updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
            if (last == -1 || last == 0) {
                last = s.length - 1;
            } else {
                last = 0;
            }
            return last;
        }

        @Override
        public boolean abortDownload(long activeSegment, long bitrate, long elapsedMs) {
            return false;
        }

        @Override
        public int reason() {
            return C.SELECTION_REASON_ADAPTIVE;
        }

        @Override
        public String reasonDescription() {
            return "Flip";
        }
    }

    /**
     * Feeds playback, buffer and bandwidth state into a CommonAbr engine created as "NBA" and maps
     * its answer back to ExoPlayer indices. It is the only strategy whose abortDownload can return
     * true.
     */
    private class NetworkCommonAdaptation extends AbrAlgorithm {
        private String switchDescription = "ABR";
        private int reason = C.SELECTION_REASON_ADAPTIVE;
        private @Nullable
        CommonAbr commonAbr;
        @NonNull
        private final BranovexBandwidthMeter bandwidthMeter;
        /**
         * Engine-side state holding the formats, counters and current and previous indices;
         * evaluation and abort both change it under synchronized(this).
         */
        @NonNull
        private State state = new State();
        /**
         * Also compared against the meter's estimate: while the meter still reports exactly this
         * value, evaluations take the initial branches.
         */
        private long defaultBitrateEstimate;
        /**
         * Set by onSeekTo and cleared by the first state change to anything other than Buffering.
         */
        private boolean isSeeking;
        private long seekRangeEndMs;
        /**
         * Duration of the most recently started load of any track type, in milliseconds.
         */
        private long chunkLengthMs;

        NetworkCommonAdaptation(@NonNull VideoTrackSelection s) {
            super(s);
            // Add the formats in reverse order
            for (int i = s.length - 1; i >= 0; i--) {
                Format exoFormat = s.getFormat(i);
                com.branovex.abr.gen.Format format = toCommonAbrFormat(exoFormat);
                // Engine index 0 is therefore the last ExoPlayer index, which fromCommonAbrIndex
                // maps back.
                state.addFormat(format);
            }

            // Initial bandwidth estimate
            defaultBitrateEstimate = configurationWrapper.getAbrConfiguration().maxInitialBitrate;
            bandwidthMeter = new BranovexBandwidthMeter.Builder()
                    .setDefaultBitrateEstimate(defaultBitrateEstimate)
                    .setEstimateFraction(configurationWrapper.getAbrConfiguration().bandwidthFraction)
                    .setEventListener(configurationWrapper.eventListener)
                    .build();

            // Register to the updates
            if (configurationWrapper.bandwidthSampleSource != null) {
                // An external sample source takes precedence; only without one is the meter added
                // to the player listeners.
                configurationWrapper.bandwidthSampleSource.setEventListener(bandwidthMeter);
            } else if (configurationWrapper.playerController != null) {
                configurationWrapper.playerController.getPlayerListeners().addListener(bandwidthMeter);
            }

            // Listen for Seeking
            if (configurationWrapper.playerController != null) {
                configurationWrapper.playerController.addPlayerListener(new AbstractPlayerListener() {
                    @Override
                    public void onSeekTo(long playbackPositionUs) {
                        isSeeking = true;
                    }

                    @Override
                    public void onStateChanged(@NonNull PlayerController.State state) {
                        // Stays true only if a seek set it and the new state is Buffering; a
                        // Buffering state without a prior seek never sets it.
                        isSeeking = isSeeking & state == PlayerController.State.Buffering;
                    }

                    @Override
                    public void onSeekRangeChanged(long seekStartMs, long seekEndMs) {
                        seekRangeEndMs = seekEndMs;
                    }
                });

                configurationWrapper.playerController.addStreamingEventListener(new AbstractStreamingEventListener() {

                    @Override
                    public void onLoadStarted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long startTimeUs, long endTimeUs, int dvrWindowStartIndex, int dvrWindowEndIndex) {
                        chunkLengthMs = TimeUtils.us2ms(endTimeUs - startTimeUs);
                    }
                });

            }

            // The engine receives the two hysteresis thresholds, converted to milliseconds and
            // passed as strings.
            commonAbr = new CommonAbr();
            // Load the default configuration
            Configuration configuration = new Configuration();

            configuration.put("minDurationQualityIncreaseMs", String.valueOf(TimeUtils.us2ms(configurationWrapper.getAbrConfiguration().minDurationForQualityIncreaseUs)));
            configuration.put("maxDurationQualityDecreaseMs", String.valueOf(TimeUtils.us2ms(configurationWrapper.getAbrConfiguration().maxDurationForQualityDecreaseUs)));

            // Create the algorithm
            boolean initialized = commonAbr.create("NBA", configuration);
            // On failure commonAbr stays null, so updateSelectedTrack always returns 0 and
            // abortDownload never triggers.
            if (!initialized) {
                Log.e(TAG, "Can't create common NBA algorithm, the ABR will not work");
                commonAbr = null;
            }
        }

        @Override
        public int reason() {
            return reason;
        }

        @Override
        public String reasonDescription() {
            return switchDescription;
        }

        @Override
        public int updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
            if (commonAbr == null) {
                // No common abr, the track selection was not initialized
                return 0;
            }

            //Check manual initial selection, only while no bandwidth sample exists yet
            if (bandwidthMeter.getBitrateEstimate() == defaultBitrateEstimate) {
                // Same initial values as NetworkBasedAdaptation, but reported with the manual
                // reason code.
                if (s.configurationWrapper.getAbrConfiguration().initialTrackSelection == -1000) {
                    reason = C.SELECTION_REASON_MANUAL;
                    switchDescription = "Manual initial Lowest Quality";
                    return s.tracks.length - 1;
                } else if (s.configurationWrapper.getAbrConfiguration().initialTrackSelection == -2000) {
                    reason = C.SELECTION_REASON_MANUAL;
                    switchDescription = "Manual initial Highest Quality";
                    return 0;
                } else if (s.configurationWrapper.getAbrConfiguration().initialTrackSelection >= 0) {
                    reason = C.SELECTION_REASON_MANUAL;
                    switchDescription = "Manual initial Index " + s.configurationWrapper.getAbrConfiguration().initialTrackSelection;
                    return s.configurationWrapper.getAbrConfiguration().initialTrackSelection;
                }
            }

            switchDescription = "ABR";

            if (bandwidthMeter.getBitrateEstimate() == defaultBitrateEstimate) {
                this.reason = C.SELECTION_REASON_INITIAL;
            } else {
                this.reason = C.SELECTION_REASON_ADAPTIVE;
            }

            long qualityIndex;
            // Lock the state while we operate on it
            synchronized (this) {
                // Update values
                state.setIsSeeking(isSeeking);
                state.setPlaybackSpeed(configurationWrapper.getPlaybackSpeed());
                state.setMaxBufferSizeMs(configurationWrapper.getBufferConfiguration().highMediaTimeMs);
                state.setSeekRangeEndMs(seekRangeEndMs);
                state.setSafeBufferSizeMs(TimeUtils.us2ms(configurationWrapper.getAbrConfiguration().safeBufferSizeUs));
                state.setChunkLengthMs(chunkLengthMs);
                state.setDownloadTimeFactor(configurationWrapper.getAbrConfiguration().downloadTimeFactor);
                state.setNowMs(nowMs);
                state.setPlayheadMs(TimeUtils.us2ms(playbackPositionUs));
                // Must come before setCurrentBufferSizeMs, so the engine sees the previous
                // evaluation's buffer as the last size.
                state.setLastBufferSizeMs(state.getCurrentBufferSizeMs());
                state.setCurrentBufferSizeMs(TimeUtils.us2ms(bufferedDurationUs));
                state.setLastSegmentDownloadMs(bandwidthMeter.getLastSegmentDownloadMs());

                // Do the evaluation
                qualityIndex = commonAbr.evaluate(state, bandwidthMeter);

                //log common abr evaluation result if track switch occurs
                if (qualityIndex != state.getCurrentBitrateIdx()) {
                    Log.d(TAG, "Evaluated track index " + fromCommonAbrIndex(qualityIndex) + ", reason " + state.getTriggerReason());
                }

                // Update the state
                state.setEvaluationCounter(state.getEvaluationCounter() + 1);
                // Compared before setCurrentBitrateIdx below, so the counter grows only on an
                // actual change.
                if (qualityIndex != state.getCurrentBitrateIdx()) {
                    state.setQualitySwitchCount(state.getQualitySwitchCount() + 1);
                }

                // Adopt the last index
                state.setPreviousBitrateIdx(state.getCurrentBitrateIdx());
                state.setCurrentBitrateIdx((int) qualityIndex);
            }
            // Flip the index because we inverted it while adding the formats
            return fromCommonAbrIndex(qualityIndex);
        }

        @Override
        public boolean abortDownload(long activeSegment, long bitrate, long elapsedMs) {
            // Lock the state while we operate on it
            synchronized (this) {
                boolean switchTriggered = false;
                long qualityIndex;
                if (commonAbr != null) {
                    // activeSegment carries the byte count forwarded by the outer bandwidth
                    // listener.
                    qualityIndex = commonAbr.abortDownload(state, bandwidthMeter, activeSegment, bitrate, elapsedMs);

                } else {
                    qualityIndex = state.getCurrentBitrateIdx();
                }

                // A changed index becomes current at once, so the next evaluation starts from the
                // quality chosen by the abort.
                if (qualityIndex != state.getCurrentBitrateIdx()) {
                    Log.d(TAG, "Abort download with trigger " + state.getTriggerReason());
                    switchTriggered = true;
                    // Adopt the last index
                    state.setPreviousBitrateIdx(state.getCurrentBitrateIdx());
                    state.setCurrentBitrateIdx((int) qualityIndex);
                }

                return switchTriggered;
            }
        }

        @NonNull
        private com.branovex.abr.gen.Format toCommonAbrFormat(@NonNull Format exoFormat) {
            com.branovex.abr.gen.Format format = new com.branovex.abr.gen.Format();
            format.setBitrate(exoFormat.bitrate);
            format.setHeight(exoFormat.height);
            format.setWidth(exoFormat.width);
            return format;
        }

        /**
         * Flips the index, since the formats were added to the state in reverse order.
         *
         * @param qualityIndex The index
         * @return The flipped index
         */
        private int fromCommonAbrIndex(long qualityIndex) {
            // With four tracks, engine index 0 maps to 3 and engine index 3 maps to 0.
            return s.length - 1 - (int) qualityIndex;
        }
    }

    /**
     * Every selection it creates shares one ConfigurationWrapper, so all of them read the same
     * settings and controller.
     */
    public static final class Factory implements TrackSelection.Factory {

        @NonNull
        private final ConfigurationWrapper configurationWrapper;

        /**
         * All-null variant: selections get default ABR, buffer and load-control settings, speed 1,
         * and no listeners or aborts.
         */
        Factory() {
            this(null, null, null, null, null);
        }

        Factory(@Nullable PlayerController playerController, @Nullable Renderer renderer, @Nullable BandwidthSampleSource bandwidthSampleSource, @Nullable Handler eventHandler, @Nullable BranovexBandwidthMeter.EventListener eventListener) {
            configurationWrapper = new ConfigurationWrapper(playerController, renderer, bandwidthSampleSource, eventHandler, eventListener);
        }

        /**
         * The bandwidthMeter ExoPlayer passes is not used; each strategy builds or registers its
         * own measurement.
         */
        @Override
        public TrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks) {
            return new VideoTrackSelection(group, tracks, configurationWrapper);
        }
    }

    /**
     * Without a PlayerController it builds default settings once. With one it stores no settings
     * and forwards each getter, so changes on the controller apply at the next evaluation.
     */
    private static class ConfigurationWrapper {
        @Nullable
        private final PlayerController playerController;
        @Nullable
        private final Renderer renderer;
        @Nullable
        private final BandwidthSampleSource bandwidthSampleSource;
        @Nullable
        private final Handler eventHandler;
        @Nullable
        private final BranovexBandwidthMeter.EventListener eventListener;

        @Nullable
        private final BranovexLoadControl loadControl;
        @Nullable
        private final AbrConfiguration abrConfiguration;
        @Nullable
        private final BufferConfiguration bufferConfiguration;

        private ConfigurationWrapper(@Nullable PlayerController playerController, @Nullable Renderer renderer, @Nullable BandwidthSampleSource bandwidthSampleSource, @Nullable Handler eventHandler, @Nullable BranovexBandwidthMeter.EventListener eventListener) {
            this.playerController = playerController;
            this.renderer = renderer;
            this.bandwidthSampleSource = bandwidthSampleSource;
            this.eventHandler = eventHandler;
            this.eventListener = eventListener;
            if (this.playerController == null) {
                this.loadControl = new BranovexLoadControl(new BufferConfiguration());
                this.abrConfiguration = new AbrConfiguration.Builder().get();
                this.bufferConfiguration = new BufferConfiguration.Builder().get();
            } else {
                this.loadControl = null;
                this.abrConfiguration = null;
                this.bufferConfiguration = null;
            }
        }

        BranovexLoadControl getLoadControl() {
            if (playerController != null) {
                return playerController.getLoadControl();
            } else {
                return loadControl;
            }
        }

        AbrConfiguration getAbrConfiguration() {
            if (playerController != null) {
                return playerController.getAbrConfiguration();
            } else {
                return abrConfiguration;
            }
        }

        BufferConfiguration getBufferConfiguration() {
            if (playerController != null) {
                return playerController.getBufferConfiguration();
            } else {
                return bufferConfiguration;
            }
        }

        float getPlaybackSpeed() {
            if (playerController != null) {
                return playerController.getSpeed();
            } else {
                // Normal speed when there is no controller to ask.
                return 1.0f;
            }
        }
    }
}
