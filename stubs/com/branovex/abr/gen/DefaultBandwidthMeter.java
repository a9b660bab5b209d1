// Stand-in for com.branovex.abr.gen.DefaultBandwidthMeter (the SDK's common ABR bandwidth estimator): only the members that the first-commit files call.
package com.branovex.abr.gen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A weighted sliding percentile over the pushed samples (weight: the square root of the bytes; the
 * oldest samples drop out once the weights pass {@code percentileWeight}). Until
 * {@code minSampledBytes} were pushed the estimate is {@code defaultBitrateEstimate}; the result is
 * scaled by {@code estimateFraction}.
 */
public class DefaultBandwidthMeter {
    private static final class Sample {
        final double weight;
        final long bitrate;

        Sample(double weight, long bitrate) {
            this.weight = weight;
            this.bitrate = bitrate;
        }
    }

    private final int maxWeight;
    private final float percentile;
    private final long minSampledBytes;
    private final long defaultBitrateEstimate;
    private final float estimateFraction;
    private final List<Sample> samples = new ArrayList<>();
    private double totalWeight;
    private long sampledBytes;

    public DefaultBandwidthMeter(Configuration configuration) {
        maxWeight = Integer.parseInt(configuration.get("percentileWeight", "2000"));
        percentile = Float.parseFloat(configuration.get("percentile", "0.5"));
        minSampledBytes = Long.parseLong(configuration.get("minSampledBytes", "262144"));
        defaultBitrateEstimate = Long.parseLong(configuration.get("defaultBitrateEstimate", "500000"));
        estimateFraction = Float.parseFloat(configuration.get("estimateFraction", "1.0"));
    }

    /** Adds a sample of {@code bytes} moved in {@code elapsedMs}. */
    public synchronized void push(long bytes, long elapsedMs, boolean pushOnly) {
        if (elapsedMs <= 0 || bytes <= 0) {
            return;
        }
        double weight = Math.sqrt(bytes);
        samples.add(new Sample(weight, bytes * 8000 / elapsedMs));
        totalWeight += weight;
        sampledBytes += bytes;
        while (totalWeight > maxWeight && samples.size() > 1) {
            totalWeight -= samples.remove(0).weight;
        }
    }

    public synchronized long getEstimateBps() {
        if (sampledBytes < minSampledBytes || samples.isEmpty()) {
            return defaultBitrateEstimate;
        }
        List<Sample> sorted = new ArrayList<>(samples);
        Collections.sort(sorted, new Comparator<Sample>() {
            @Override
            public int compare(Sample a, Sample b) {
                return Long.compare(a.bitrate, b.bitrate);
            }
        });
        double target = totalWeight * percentile;
        double accumulated = 0;
        for (Sample s : sorted) {
            accumulated += s.weight;
            if (accumulated >= target) {
                return (long) (s.bitrate * estimateFraction);
            }
        }
        return (long) (sorted.get(sorted.size() - 1).bitrate * estimateFraction);
    }
}
