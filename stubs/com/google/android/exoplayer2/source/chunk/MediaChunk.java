// Stand-in for com.google.android.exoplayer2.source.chunk.MediaChunk (ExoPlayer 2 media chunk): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;

public class MediaChunk {
    public final Format trackFormat;
    public final long startTimeUs;
    public final long endTimeUs;

    public MediaChunk(Format trackFormat, long startTimeUs, long endTimeUs) {
        this.trackFormat = trackFormat;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
