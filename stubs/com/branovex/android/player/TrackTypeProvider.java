// Stand-in for com.branovex.android.player.TrackTypeProvider (maps formats and groups to track types): only the members that the first-commit files implement.
package com.branovex.android.player;

import com.google.android.exoplayer2.Format;

public abstract class TrackTypeProvider {
    public abstract int getTrackType(Format format);

    public abstract float getTrackTypeWeight(int trackType);

    public abstract int getGroupType(int periodIndex, int groupIndex);

    public abstract boolean typesOverlap(int left, int right);
}
