// Stand-in for com.google.android.exoplayer2.RendererCapabilities (ExoPlayer 2 renderer capabilities): only the members that the first-commit files call.
package com.google.android.exoplayer2;

public interface RendererCapabilities {
    int getTrackType();
}
