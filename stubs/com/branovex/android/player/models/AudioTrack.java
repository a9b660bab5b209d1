// Stand-in for com.branovex.android.player.models.AudioTrack (an audio track of the player model): only the members that the first-commit files call.
package com.branovex.android.player.models;

public final class AudioTrack extends Track {
    private final String language;

    public AudioTrack(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
