// Stand-in for com.google.android.exoplayer2.ExoPlayer (ExoPlayer 2 ExoPlayer interface (with the SDK fork's extra getters)): only the members that the first-commit files call.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource);

    PlayerMessage createMessage(PlayerMessage.Target target);

    long getBackBufferedPosition();

    long getPositionInPeriod();
}
