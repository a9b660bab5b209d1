// Stand-in for com.branovex.android.player.PlayerListener (the player SDK's playback listener): only the members that the first-commit files call or override.
package com.branovex.android.player;

import com.branovex.android.player.exceptions.BranovexPlayerException;

public interface PlayerListener {
    void onStateChanged(PlayerController.State state);

    void onError(BranovexPlayerException error);

    void onPlaybackPositionChanged(long timeInMs);

    void onVideoSizeChanged(int width, int height, float videoAspectRatio);

    void onSeekTo(long timeUs);

    void onDurationChanged(long durationUs);

    void onFullyBuffered();

    void onDisplayChanged(DisplayInfo displayInfo, boolean isOpen);

    void onSeekRangeChanged(long seekStartUs, long seekEndUs);

    void onPlayerModelChanged();
}
