// Stand-in for com.branovex.android.player.TextTrackMetadata (a sideloaded subtitle's metadata entry): only the members that the first-commit files call.
package com.branovex.android.player;

import com.google.android.exoplayer2.metadata.Metadata;

public final class TextTrackMetadata implements Metadata.Entry {
    public final String url;
    public final String name;

    public TextTrackMetadata(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
