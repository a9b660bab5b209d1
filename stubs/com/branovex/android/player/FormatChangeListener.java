// Stand-in for com.branovex.android.player.FormatChangeListener (the player SDK's format change listener): only the members that the first-commit files call.
package com.branovex.android.player;

import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.Format;

public interface FormatChangeListener {
    void onVideoFormatChanged(Format format, int reason, long mediaTimeMs, VideoTrackQuality quality);

    void onAudioFormatChanged(Format format, int reason, long mediaTimeMs);
}
