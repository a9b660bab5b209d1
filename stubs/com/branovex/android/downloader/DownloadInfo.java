// Stand-in for com.branovex.android.downloader.DownloadInfo (what the SDK's downloader recorded for a URL; nothing is downloaded here): only the members that the first-commit files call.
package com.branovex.android.downloader;

import com.branovex.android.player.TrackIndexOverride;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrackQuality;

import java.util.List;

public final class DownloadInfo {
    public final List<VideoTrackQuality> videoTracks;
    private final List<TrackIndexOverride> audioTracks;
    private final List<SubtitleTrack> subtitleTracks;
    private final List<Track> sideloadedTracks;

    private DownloadInfo() {
        videoTracks = null;
        audioTracks = null;
        subtitleTracks = null;
        sideloadedTracks = null;
    }

    /** No downloader stands in, so no URL has recorded tracks. */
    public static DownloadInfo load(String url) {
        return new DownloadInfo();
    }

    public List<TrackIndexOverride> getAudioTracks() {
        return audioTracks;
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return subtitleTracks;
    }

    public List<Track> getSideloadedTracks() {
        return sideloadedTracks;
    }
}
