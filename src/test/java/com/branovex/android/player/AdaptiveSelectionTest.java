package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveSelectionTest {
    private static Format video(int bitrate, int height) {
        return new Format("v" + height, "video/mp4", null, "avc1", bitrate, height * 16 / 9, height, 25f,
                Format.NO_VALUE, null, null, null);
    }

    /** A sample source as the SDK's network layer would be: it hands samples to its listener. */
    private static final class Samples implements BandwidthSampleSource {
        BandwidthSampleSource.EventListener listener;

        @Override
        public void setEventListener(EventListener listener) {
            this.listener = listener;
        }
    }

    @Test
    public void networkBasedSelectionFollowsTheSampledBandwidthWithinTheBufferRules() {
        Samples samples = new Samples();
        VideoTrackSelection.Factory factory = new VideoTrackSelection.Factory(null, null, samples,
                new Handler(Looper.getMainLooper()), null);
        // Highest quality first, as the selector hands them over
        VideoTrackSelection selection = (VideoTrackSelection) factory.createTrackSelection(
                new TrackGroup(video(2_400_000, 720), video(1_200_000, 540), video(600_000, 360)),
                (BandwidthMeter) null, 0, 1, 2);
        // No sample yet: the lowest quality
        assertEquals(2, selection.getSelectedIndex());

        // 2 Mbit/s at the default fraction 0.75 carries 1.2 Mbit/s; with 15 s buffered it may go up
        samples.listener.onBandwidthSample(1000, 250_000, true, 2_000_000);
        selection.updateSelectedTrack(0, 15_000_000, 0);
        assertEquals(1, selection.getSelectedIndex());

        // 4 Mbit/s would carry the top quality, but with 5 s buffered it stays
        samples.listener.onBandwidthSample(1000, 500_000, true, 4_000_000);
        selection.updateSelectedTrack(0, 5_000_000, 0);
        assertEquals(1, selection.getSelectedIndex());

        // 500 kbit/s with 5 s buffered: down to the lowest
        samples.listener.onBandwidthSample(1000, 62_500, true, 500_000);
        selection.updateSelectedTrack(0, 5_000_000, 0);
        assertEquals(2, selection.getSelectedIndex());

        // Back to the top with 15 s buffered; then 30 s buffered, past the max duration for a decrease, holds it
        samples.listener.onBandwidthSample(1000, 500_000, true, 4_000_000);
        selection.updateSelectedTrack(0, 15_000_000, 0);
        assertEquals(0, selection.getSelectedIndex());
        samples.listener.onBandwidthSample(1000, 62_500, true, 500_000);
        selection.updateSelectedTrack(0, 30_000_000, 0);
        assertEquals(0, selection.getSelectedIndex());
    }

    @Test
    public void commonSelectionLeavesTheInitialTrackOnceBandwidthIsSampled() {
        PlayerController controller = new PlayerController(RuntimeEnvironment.getApplication());
        controller.setAbrConfiguration(new AbrConfiguration.Builder().method(4).initialTrackSelection(2).get());
        Samples samples = new Samples();
        VideoTrackSelection.Factory factory = new VideoTrackSelection.Factory(controller, null, samples,
                new Handler(Looper.getMainLooper()), null);
        VideoTrackSelection selection = (VideoTrackSelection) factory.createTrackSelection(
                new TrackGroup(video(2_400_000, 720), video(1_200_000, 540), video(600_000, 360)),
                (BandwidthMeter) null, 0, 1, 2);
        // No sample yet: the configured initial track
        assertEquals(2, selection.getSelectedIndex());

        // 4 Mbit/s at the fraction 0.75 carries the top quality; 25 s buffered is past the safe size
        samples.listener.onBandwidthSample(1000, 500_000, true, 4_000_000);
        selection.updateSelectedTrack(0, 25_000_000, 0);
        assertEquals(0, selection.getSelectedIndex());
    }

    @Test
    public void bandwidthMeterPushesOnTheByteThresholdAndMeasuresTheSegmentFromItsStart() {
        List<long[]> pushed = new ArrayList<>();
        BranovexBandwidthMeter meter = new BranovexBandwidthMeter.Builder()
                .setDefaultBitrateEstimate(800_000)
                .setEventListener((elapsedMs, totalBytes, bytes, bitrate) -> pushed.add(new long[]{elapsedMs, totalBytes, bytes, bitrate}))
                .build();
        TransferListener transfers = meter.getTransferListener();
        DataSpec spec = new DataSpec(Uri.parse("http://127.0.0.1/seg.m4s"), 0, 1_000_000, null);

        assertEquals(800_000, meter.getBitrateEstimate());
        transfers.onTransferStart(null, spec, true);
        // Three 200 KiB reads within a second: one push of 614,400 bytes when the 512 KiB threshold is passed
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            transfers.onBytesTransferred(null, spec, true, 200 * 1024);
        }
        assertEquals(1, pushed.size());
        assertEquals(300, pushed.get(0)[0]);
        assertEquals(1_000_000, pushed.get(0)[1]);
        assertEquals(614_400, pushed.get(0)[2]);
        // 614,400 bytes in 300 ms: 16,384,000 bit/s, the only sample past the minimum sampled bytes
        assertEquals(16_384_000, meter.getBitrateEstimate());

        // All bytes pushed already: the end pushes nothing and the segment time stays unset
        transfers.onTransferEnd(null, spec, true);
        assertEquals(1, pushed.size());
        assertEquals(0, meter.getLastSegmentDownloadMs());

        // A transfer ending with pending bytes is pushed, its time counted from its start
        transfers.onTransferStart(null, spec, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        transfers.onBytesTransferred(null, spec, true, 100_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        transfers.onTransferEnd(null, spec, true);
        assertEquals(2, pushed.size());
        assertEquals(800, meter.getLastSegmentDownloadMs());
        assertEquals(100_000, pushed.get(1)[2]);
    }
}
