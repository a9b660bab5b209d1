// Stand-in for com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer 2 player factory): only the members that the first-commit files call.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static ExoPlayer newInstance(Renderer[] renderers, TrackSelector trackSelector, LoadControl loadControl, boolean useStandaloneMediaClock) {
        return new ExoPlayerImpl(renderers, trackSelector, loadControl);
    }
}
