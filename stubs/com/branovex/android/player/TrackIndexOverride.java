// Stand-in for com.branovex.android.player.TrackIndexOverride (a group/track index pair): only the members that the first-commit files call.
package com.branovex.android.player;

public final class TrackIndexOverride {
    public final int groupIndex;
    public final int trackIndex;

    public TrackIndexOverride(int groupIndex, int trackIndex) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }
}
