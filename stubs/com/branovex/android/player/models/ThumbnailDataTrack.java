// Stand-in for com.branovex.android.player.models.ThumbnailDataTrack (a thumbnail track of the player model): only the members that the first-commit files call.
package com.branovex.android.player.models;

public final class ThumbnailDataTrack extends Track {
    private final boolean sideloaded;

    public ThumbnailDataTrack(boolean sideloaded) {
        this.sideloaded = sideloaded;
    }

    public boolean isSideloaded() {
        return sideloaded;
    }
}
