// Stand-in for com.branovex.android.player.ChunkSampleSourceListener (passes a source's chunk loads to the controller's streaming listeners): only the members that the first-commit files call.
package com.branovex.android.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public final class ChunkSampleSourceListener {
    private final PlayerController controller;

    public ChunkSampleSourceListener(PlayerController controller) {
        this.controller = controller;
    }

    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, int reason, Format format, long startTimeUs, long endTimeUs) {
        for (StreamingEventListener l : controller.getPlayerListeners().getStreamingEventListeners()) {
            l.onLoadStarted(dataSpec, dataType, trackType, reason, format, startTimeUs, endTimeUs, -1, -1);
        }
    }
}
