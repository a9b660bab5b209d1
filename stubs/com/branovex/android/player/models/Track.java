// Stand-in for com.branovex.android.player.models.Track (a track of the player model): only the members that the first-commit files call.
package com.branovex.android.player.models;

public abstract class Track {
    private int originalGroupIndex = -1;
    private int originalTrackIndex = -1;

    public int getOriginalGroupIndex() {
        return originalGroupIndex;
    }

    public int getOriginalTrackIndex() {
        return originalTrackIndex;
    }

    public void setOriginalIndices(int groupIndex, int trackIndex) {
        this.originalGroupIndex = groupIndex;
        this.originalTrackIndex = trackIndex;
    }
}
