// Stand-in for com.branovex.android.player.AbstractStreamingEventListener (the player SDK's empty StreamingEventListener): only the members that the first-commit files call or override.
package com.branovex.android.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public abstract class AbstractStreamingEventListener implements StreamingEventListener {
    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat,
                              long startTimeUs, long endTimeUs, int dvrWindowStartIndex, int dvrWindowEndIndex) {
    }
}
