// Stand-in for com.branovex.android.player.TrickplayConfiguration (the player SDK's trick-play settings): only the members that the first-commit files call.
package com.branovex.android.player;

import com.branovex.android.player.models.VideoTrackQuality;

public final class TrickplayConfiguration {
    public enum SpeedupMode {
        DECODER, SEEK
    }

    public SpeedupMode speedupMode = SpeedupMode.DECODER;
    public float speed = 1f;
    public boolean keepAudioEnabled;
    public boolean preferTrickPlayTracks;
    public int maxTrackBitrate = Integer.MAX_VALUE;
    public VideoTrackQuality trickplayTrack;
}
