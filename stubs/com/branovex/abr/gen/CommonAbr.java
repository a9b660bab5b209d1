// Stand-in for com.branovex.abr.gen.CommonAbr (the SDK's common ABR library): only the members that the first-commit files call.
package com.branovex.abr.gen;

/**
 * A buffer-aware rate rule: the highest quality whose bitrate (times the playback speed and the
 * download time factor) fits the meter's estimate; below the safe buffer it does not go up, above
 * it does not go down. A download whose sampled rate falls below the current quality's bitrate
 * while the buffer is under the safe size is aborted to the highest quality that rate carries.
 */
public class CommonAbr {
    private String algorithm;

    public boolean create(String algorithm, Configuration configuration) {
        this.algorithm = algorithm;
        return "NBA".equals(algorithm);
    }

    private static int fitting(State state, long bitrate) {
        int index = 0;
        for (int i = 0; i < state.formats.size(); i++) {
            if (state.formats.get(i).bitrate * state.playbackSpeed * state.downloadTimeFactor <= bitrate) {
                index = i;
            }
        }
        return index;
    }

    public long evaluate(State state, DefaultBandwidthMeter meter) {
        int current = (int) state.currentBitrateIdx;
        int target = fitting(state, meter.getEstimateBps());
        if (state.isSeeking) {
            state.triggerReason = "seek";
            return target;
        }
        if (target > current && state.currentBufferSizeMs < state.safeBufferSizeMs) {
            state.triggerReason = "buffer below safe size";
            return current;
        }
        if (target < current && state.currentBufferSizeMs >= state.safeBufferSizeMs) {
            state.triggerReason = "buffer above safe size";
            return current;
        }
        state.triggerReason = target == current ? "" : "bandwidth";
        return target;
    }

    public long abortDownload(State state, DefaultBandwidthMeter meter, long bytes, long bitrate, long elapsedMs) {
        int current = (int) state.currentBitrateIdx;
        if (current == 0 || state.currentBufferSizeMs >= state.safeBufferSizeMs) {
            return current;
        }
        if (bitrate < state.formats.get(current).bitrate) {
            state.triggerReason = "abort: sampled rate below current quality";
            return fitting(state, bitrate);
        }
        return current;
    }
}
