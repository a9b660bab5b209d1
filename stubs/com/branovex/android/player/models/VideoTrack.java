// Stand-in for com.branovex.android.player.models.VideoTrack (a video track of the player model): only the members that the first-commit files call.
package com.branovex.android.player.models;

import java.util.ArrayList;
import java.util.List;

public final class VideoTrack extends Track {
    private final List<VideoTrackQuality> qualities = new ArrayList<>();
    private final boolean trickMode;

    public VideoTrack(boolean trickMode) {
        this.trickMode = trickMode;
    }

    public List<VideoTrackQuality> getQualities() {
        return qualities;
    }

    /** Whether this is a trick-mode track; trick-mode tracks count only while the speed is not 1. */
    public boolean isTrickModeTrack(int speedupMode) {
        return trickMode;
    }
}
