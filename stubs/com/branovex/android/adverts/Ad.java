// Stand-in for com.branovex.android.adverts.Ad (an ad being played): only the members that the first-commit files call.
package com.branovex.android.adverts;

public final class Ad {
    public final String streamType;
    public final String playerType;
    public final String position;
    public final int durationSeconds;

    public Ad(String streamType, String playerType, String position, int durationSeconds) {
        this.streamType = streamType;
        this.playerType = playerType;
        this.position = position;
        this.durationSeconds = durationSeconds;
    }
}
