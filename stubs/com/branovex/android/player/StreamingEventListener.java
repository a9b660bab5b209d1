// Stand-in for com.branovex.android.player.StreamingEventListener (the player SDK's chunk-loading listener): only the members that the first-commit files call or override.
package com.branovex.android.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public interface StreamingEventListener {
    void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat,
                       long startTimeUs, long endTimeUs, int dvrWindowStartIndex, int dvrWindowEndIndex);
}
