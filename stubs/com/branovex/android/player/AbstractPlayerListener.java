// Stand-in for com.branovex.android.player.AbstractPlayerListener (the player SDK's empty PlayerListener): only the members that the first-commit files call or override.
package com.branovex.android.player;

import com.branovex.android.player.exceptions.BranovexPlayerException;

public abstract class AbstractPlayerListener implements PlayerListener {
    @Override
    public void onStateChanged(PlayerController.State state) {
    }

    @Override
    public void onError(BranovexPlayerException error) {
    }

    @Override
    public void onPlaybackPositionChanged(long timeInMs) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float videoAspectRatio) {
    }

    @Override
    public void onSeekTo(long timeUs) {
    }

    @Override
    public void onDurationChanged(long durationUs) {
    }

    @Override
    public void onFullyBuffered() {
    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean isOpen) {
    }

    @Override
    public void onSeekRangeChanged(long seekStartUs, long seekEndUs) {
    }

    @Override
    public void onPlayerModelChanged() {
    }
}
