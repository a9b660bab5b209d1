// Stand-in for com.branovex.android.player.models.SideloadedTrack (a track to sideload, named in a player config): only the members that the first-commit files call.
package com.branovex.android.player.models;

public final class SideloadedTrack {
    public enum Type {
        SUBTITLE, THUMBNAIL
    }

    public final Type trackType;
    public final String url;
    public final String mimeType;
    public final String language;
    public final String label;

    public SideloadedTrack(Type trackType, String url, String mimeType, String language, String label) {
        this.trackType = trackType;
        this.url = url;
        this.mimeType = mimeType;
        this.language = language;
        this.label = label;
    }
}
