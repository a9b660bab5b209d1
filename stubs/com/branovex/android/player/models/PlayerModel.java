// Stand-in for com.branovex.android.player.models.PlayerModel (the tracks a stream offers): only the members that the first-commit files call.
package com.branovex.android.player.models;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

public final class PlayerModel {
    private final List<VideoTrack> videoTracks = new ArrayList<>();
    private final List<AudioTrack> audioTracks = new ArrayList<>();
    private final List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private final List<ThumbnailDataTrack> thumbnailDataTracks = new ArrayList<>();
    private VideoTrackQuality currentVideoQuality;

    public List<VideoTrack> getVideoTracks() { return videoTracks; }
    public List<AudioTrack> getAudioTracks() { return audioTracks; }
    public List<SubtitleTrack> getSubtitleTracks() { return subtitleTracks; }
    public List<ThumbnailDataTrack> getThumbnailDataTracks() { return thumbnailDataTracks; }

    public List<SubtitleTrack> getSideloadedSubtitleTracks() {
        List<SubtitleTrack> result = new ArrayList<>();
        for (SubtitleTrack track : subtitleTracks) {
            if (track.isSideloaded()) {
                result.add(track);
            }
        }
        return result;
    }

    public void addSubtitleTrack(SubtitleTrack track) { subtitleTracks.add(track); }
    public void addThumbnailTrack(ThumbnailDataTrack track) { thumbnailDataTracks.add(track); }

    public VideoTrackQuality getCurrentVideoQuality() {
        return currentVideoQuality;
    }

    /** The quality of the current video track that has this format (made if none has), now current. */
    public VideoTrackQuality videoTrackChanged(Format format) {
        for (VideoTrack track : videoTracks) {
            for (VideoTrackQuality quality : track.getQualities()) {
                if (quality.getFormat().equals(format)) {
                    return currentVideoQuality = quality;
                }
            }
        }
        return currentVideoQuality = new VideoTrackQuality(format);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlayerModel)) {
            return false;
        }
        PlayerModel other = (PlayerModel) o;
        return videoTracks.equals(other.videoTracks) && audioTracks.equals(other.audioTracks)
                && subtitleTracks.equals(other.subtitleTracks) && thumbnailDataTracks.equals(other.thumbnailDataTracks);
    }

    @Override
    public int hashCode() {
        return videoTracks.hashCode() * 31 + audioTracks.hashCode();
    }
}
