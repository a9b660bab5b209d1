// Stand-in for com.branovex.android.player.models.VideoTrackQuality (one quality of a video track): only the members that the first-commit files call.
package com.branovex.android.player.models;

import com.google.android.exoplayer2.Format;

public final class VideoTrackQuality {
    private final Format format;

    public VideoTrackQuality(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    public int getBitrate() {
        return format.bitrate;
    }
}
