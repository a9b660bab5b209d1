// Stand-in for com.branovex.android.player.BandwidthSampleSource (a source of bandwidth samples): only the members that the first-commit files call.
package com.branovex.android.player;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;

public interface BandwidthSampleSource {
    interface EventListener extends BandwidthMeter {
        void onBandwidthSample(int elapsedMs, long bytes, boolean isFinal, long bitrate);
    }

    void setEventListener(EventListener listener);
}
