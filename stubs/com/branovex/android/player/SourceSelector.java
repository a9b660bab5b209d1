// Stand-in for com.branovex.android.player.SourceSelector (the app's fallback source chooser): only the members that the first-commit files call.
package com.branovex.android.player;

public interface SourceSelector {
    final class SourceData {
        public final String url;

        public SourceData(String url) {
            this.url = url;
        }

        public com.branovex.android.player.SourceData convert() {
            return new com.branovex.android.player.SourceData(url);
        }
    }

    SourceData onError(String filename, Exception e);

    PlayerConfig onRestart(String manifestUrl, PlayerConfig config);
}
