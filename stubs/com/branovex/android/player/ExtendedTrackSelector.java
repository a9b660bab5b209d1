// Stand-in for com.branovex.android.player.ExtendedTrackSelector (the SDK's track selector): only the members that the first-commit files call.
package com.branovex.android.player;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.List;

/** Keeps the selection settings it is handed; the decoder-less player asks it for no selection. */
public final class ExtendedTrackSelector extends TrackSelector {
    public interface ManifestProvider {
        Object getManifest();

        int getCurrentPeriodIndex();
    }

    public interface EventListener {
        void onTrackSelectionChanged(ModelSelection selection);

        void onUnsupportedContent(int rendererType, int reason);

        void onNoRendererFound(int type);
    }

    public static final class ModelSelection {
        public final boolean isAd;
        public final PlayerModel playerModel;
        public final VideoTrack selectedVideoTrack;
        public final AudioTrack selectedAudioTrack;
        public final SubtitleTrack selectedSubtitleTrack;

        public ModelSelection(boolean isAd, PlayerModel playerModel, VideoTrack video, AudioTrack audio, SubtitleTrack subtitle) {
            this.isAd = isAd;
            this.playerModel = playerModel;
            this.selectedVideoTrack = video;
            this.selectedAudioTrack = audio;
            this.selectedSubtitleTrack = subtitle;
        }
    }

    final TrackSelection.Factory videoTrackSelectionFactory;
    final ManifestProvider manifestProvider;
    final EventListener eventListener;
    final boolean tunneling;
    PlayerModel oldModel;
    VideoTrack videoTrackOverride;
    AudioTrack audioTrackOverride;
    SubtitleTrack subtitleTrackOverride;
    TrackIndexOverride audioTrackIndexOverride;
    TrackIndexOverride subtitleTrackIndexOverride;
    String preferredAudioLanguage;
    String preferredSubtitleLanguage;
    List<?> disabledRendererIndices;
    List<VideoTrackQuality> preselectedVideoQualities;
    List<TrackIndexOverride> preselectedAudio;
    List<SubtitleTrack> preselectedSubtitle;
    List<SubtitleTrack> preselectedSideloadedTracks;
    int initialVideoTrackGroupIndex = -1;
    int videoCodecFilter;
    boolean videoHdEnabled = true;
    int maxVideoWidth = Integer.MAX_VALUE;
    int maxVideoHeight = Integer.MAX_VALUE;
    int refreshCount;

    public ExtendedTrackSelector(TrackSelection.Factory videoTrackSelectionFactory, ManifestProvider manifestProvider,
                                 EventListener eventListener, boolean tunneling) {
        this.videoTrackSelectionFactory = videoTrackSelectionFactory;
        this.manifestProvider = manifestProvider;
        this.eventListener = eventListener;
        this.tunneling = tunneling;
    }

    public void refresh() { refreshCount++; }
    public void setOldModel(PlayerModel model) { oldModel = model; }
    public void setVideoTrackOverride(VideoTrack track) { videoTrackOverride = track; }
    public void setAudioTrackOverride(AudioTrack track) { audioTrackOverride = track; }
    public void setSubtitleTrackOverride(SubtitleTrack track) { subtitleTrackOverride = track; }
    public void setAudioTrackIndexOverride(TrackIndexOverride o) { audioTrackIndexOverride = o; }
    public void setSubtitleTrackIndexOverride(TrackIndexOverride o) { subtitleTrackIndexOverride = o; }
    public void setPreferredAudioLanguage(String language) { preferredAudioLanguage = language; }
    public void setPreferredSubtitleLanguage(String language) { preferredSubtitleLanguage = language; }
    public void setDisabledRendererIndices(List<?> indices) { disabledRendererIndices = indices; }
    public void setPreselectedVideoQualities(List<VideoTrackQuality> q) { preselectedVideoQualities = q; }
    public void setPreselectedAudio(List<TrackIndexOverride> a) { preselectedAudio = a; }
    public void setPreselectedSubtitle(List<SubtitleTrack> s) { preselectedSubtitle = s; }
    public void setPreselectedSideloadedTracks(List<SubtitleTrack> s) { preselectedSideloadedTracks = s; }
    public void setInitialVideoTrackGroupIndex(int index) { initialVideoTrackGroupIndex = index; }
    public void setVideoCodecFilter(int filter) { videoCodecFilter = filter; }
    public void setVideoHdEnabled(boolean enabled) { videoHdEnabled = enabled; }

    public void setVideoMaxResolution(int width, int height) {
        maxVideoWidth = width;
        maxVideoHeight = height;
    }
}
