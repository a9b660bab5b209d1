// Stand-in for com.google.android.exoplayer2.Renderer (ExoPlayer 2 renderer): only the members that the first-commit files call.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.SampleStream;

public interface Renderer extends PlayerMessage.Target {
    int MSG_SET_SURFACE = 1;
    int MSG_SET_VOLUME = 2;

    int getTrackType();

    SampleStream getStream();
}
