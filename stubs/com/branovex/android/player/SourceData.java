// Stand-in for com.branovex.android.player.SourceData (a fallback source handed to the media source): only the members that the first-commit files call.
package com.branovex.android.player;

public final class SourceData {
    public final String url;

    public SourceData(String url) {
        this.url = url;
    }
}
