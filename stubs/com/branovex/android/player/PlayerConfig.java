// Stand-in for com.branovex.android.player.PlayerConfig (what to play and how): only the members that the first-commit files call.
package com.branovex.android.player;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.models.SideloadedTrack;

import java.util.ArrayList;
import java.util.List;

public final class PlayerConfig implements Parcelable {
    private static final long TIME_UNSET = -9223372036854775807L;

    public String contentUrl = "";
    /** 0 DASH, 1 HLS, 2 Smooth Streaming, 3 MP4; -1 unknown. */
    public int contentType = -1;
    public long positionUs;
    public boolean autoPlay;
    public float volume = 1f;
    public DrmConfiguration drmConfiguration;
    public AbrConfiguration abrConfiguration;
    public BufferConfiguration bufferConfiguration;
    public LiveConfiguration liveConfiguration;
    public NetworkConfiguration networkConfiguration;
    public TrickplayConfiguration trickplayConfiguration;
    public boolean enableTrickplayMode;
    public boolean enableTunneling;
    public boolean enableWorkaroundEveryVideoFrameIsSyncFrame;
    public boolean mergeVideoTracks;
    public boolean clipPeriods;
    public boolean useStandaloneMediaClock;
    public boolean preservePlayerViewSurface;
    public int analyticsSessionType;
    public Point videoSizeFilter = SdkConsts.VIDEO_SIZE_FILTER_AUTO;
    public int videoCodecFilter;
    public int videoTrackGroupIndex = -1;
    public int audioTrackGroupIndex = -1;
    public int audioTrackIndex = -1;
    public int subtitlesTrackGroupIndex = -1;
    public int subtitlesTrackIndex = -1;
    public String preferredAudioLanguage;
    public String preferredTextLanguage;
    public String userID;
    public AdRequest adRequest;
    public long clippingStartUs = TIME_UNSET;
    public long clippingEndUs = TIME_UNSET;
    public Bundle contentParameters;
    public Bundle contentQueryParameters;
    public Bundle segmentParameters;
    public Bundle segmentQueryParameters;
    public List<SideloadedTrack> sideloadedTracks = new ArrayList<>();

    private PlayerConfig() {
    }

    private PlayerConfig copy() {
        PlayerConfig c = new PlayerConfig();
        c.contentUrl = contentUrl;
        c.contentType = contentType;
        c.positionUs = positionUs;
        c.autoPlay = autoPlay;
        c.volume = volume;
        c.drmConfiguration = drmConfiguration;
        c.abrConfiguration = abrConfiguration;
        c.bufferConfiguration = bufferConfiguration;
        c.liveConfiguration = liveConfiguration;
        c.networkConfiguration = networkConfiguration;
        c.trickplayConfiguration = trickplayConfiguration;
        c.enableTrickplayMode = enableTrickplayMode;
        c.enableTunneling = enableTunneling;
        c.enableWorkaroundEveryVideoFrameIsSyncFrame = enableWorkaroundEveryVideoFrameIsSyncFrame;
        c.mergeVideoTracks = mergeVideoTracks;
        c.clipPeriods = clipPeriods;
        c.useStandaloneMediaClock = useStandaloneMediaClock;
        c.preservePlayerViewSurface = preservePlayerViewSurface;
        c.analyticsSessionType = analyticsSessionType;
        c.videoSizeFilter = videoSizeFilter;
        c.videoCodecFilter = videoCodecFilter;
        c.videoTrackGroupIndex = videoTrackGroupIndex;
        c.audioTrackGroupIndex = audioTrackGroupIndex;
        c.audioTrackIndex = audioTrackIndex;
        c.subtitlesTrackGroupIndex = subtitlesTrackGroupIndex;
        c.subtitlesTrackIndex = subtitlesTrackIndex;
        c.preferredAudioLanguage = preferredAudioLanguage;
        c.preferredTextLanguage = preferredTextLanguage;
        c.userID = userID;
        c.adRequest = adRequest;
        c.clippingStartUs = clippingStartUs;
        c.clippingEndUs = clippingEndUs;
        c.contentParameters = contentParameters;
        c.contentQueryParameters = contentQueryParameters;
        c.segmentParameters = segmentParameters;
        c.segmentQueryParameters = segmentQueryParameters;
        c.sideloadedTracks = new ArrayList<>(sideloadedTracks);
        return c;
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    /** Writes the keys that {@link Builder#Builder(Bundle)} reads. */
    public void save(Bundle bundle) {
        bundle.putString("INTENT_URL", contentUrl);
        bundle.putInt("INTENT_CONTENT_TYPE", contentType);
        bundle.putLong("INTENT_POSITION_TO_PLAY", positionUs);
        bundle.putBoolean("INTENT_START_PLAYING", autoPlay);
        bundle.putFloat("INTENT_VOLUME", volume);
        bundle.putString("INTENT_USER_ID", userID);
        bundle.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", preferredAudioLanguage);
        bundle.putString("INTENT_PREFERRED_TEXT_LANGUAGE", preferredTextLanguage);
        bundle.putInt("INTENT_AUDIO_TRACK_GROUP_INDEX", audioTrackGroupIndex);
        bundle.putInt("INTENT_AUDIO_TRACK_INDEX", audioTrackIndex);
        bundle.putInt("INTENT_SUBTITLES_TRACK_GROUP_INDEX", subtitlesTrackGroupIndex);
        bundle.putInt("INTENT_SUBTITLES_TRACK_INDEX", subtitlesTrackIndex);
        bundle.putInt("INTENT_VIDEO_TRACK_GROUP_INDEX", videoTrackGroupIndex);
        if (drmConfiguration != null) {
            bundle.putParcelable("INTENT_DRM_CONFIGURATION", drmConfiguration);
        }
    }

    public static final class Builder {
        private final PlayerConfig c;

        public Builder() {
            c = new PlayerConfig();
        }

        public Builder(PlayerConfig config) {
            c = config.copy();
        }

        /** Reads the keys that the player wrapper and {@link PlayerConfig#save} write. */
        public Builder(Bundle bundle) {
            c = new PlayerConfig();
            c.contentUrl = bundle.getString("INTENT_URL", "");
            c.contentType = bundle.getInt("INTENT_CONTENT_TYPE", typeOf(c.contentUrl));
            c.positionUs = bundle.getLong("INTENT_POSITION_TO_PLAY", 0);
            c.autoPlay = bundle.getBoolean("INTENT_START_PLAYING", false);
            c.volume = bundle.getFloat("INTENT_VOLUME", 1f);
            c.userID = bundle.getString("INTENT_USER_ID");
            c.preferredAudioLanguage = bundle.getString("INTENT_PREFERRED_AUDIO_LANGUAGE");
            c.preferredTextLanguage = bundle.getString("INTENT_PREFERRED_TEXT_LANGUAGE");
            c.audioTrackGroupIndex = bundle.getInt("INTENT_AUDIO_TRACK_GROUP_INDEX", -1);
            c.audioTrackIndex = bundle.getInt("INTENT_AUDIO_TRACK_INDEX", -1);
            c.subtitlesTrackGroupIndex = bundle.getInt("INTENT_SUBTITLES_TRACK_GROUP_INDEX", -1);
            c.subtitlesTrackIndex = bundle.getInt("INTENT_SUBTITLES_TRACK_INDEX", -1);
            c.videoTrackGroupIndex = bundle.getInt("INTENT_VIDEO_TRACK_GROUP_INDEX", -1);
            c.drmConfiguration = bundle.getParcelable("INTENT_DRM_CONFIGURATION");
            c.abrConfiguration = bundle.getParcelable("INTENT_ABR_CONFIGURATION");
            c.bufferConfiguration = bundle.getParcelable("INTENT_BUFFER_CONFIGURATION");
            c.liveConfiguration = bundle.getParcelable("INTENT_LIVE_CONFIGURATION");
        }

        /** The type a URL's path names when the bundle names none. */
        private static int typeOf(String url) {
            String path = android.net.Uri.parse(url).getPath();
            path = path == null ? "" : path.toLowerCase();
            if (path.endsWith(".mpd")) {
                return 0;
            } else if (path.endsWith(".m3u8")) {
                return 1;
            } else if (path.endsWith(".ism") || path.endsWith("/manifest")) {
                return 2;
            } else if (path.endsWith(".mp4")) {
                return 3;
            }
            return -1;
        }

        public Builder contentUrl(String url) { c.contentUrl = url; return this; }
        public Builder contentType(int type) { c.contentType = type; return this; }
        public Builder positionUs(long positionUs) { c.positionUs = positionUs; return this; }
        public Builder autoPlay(boolean autoPlay) { c.autoPlay = autoPlay; return this; }
        public Builder volume(float volume) { c.volume = volume; return this; }
        public Builder drmConfiguration(DrmConfiguration d) { c.drmConfiguration = d; return this; }
        public Builder abrConfiguration(AbrConfiguration a) { c.abrConfiguration = a; return this; }
        public Builder bufferConfiguration(BufferConfiguration b) { c.bufferConfiguration = b; return this; }
        public Builder liveConfiguration(LiveConfiguration l) { c.liveConfiguration = l; return this; }
        public Builder networkConfiguration(NetworkConfiguration n) { c.networkConfiguration = n; return this; }
        public Builder videoSizeFilter(Point p) { c.videoSizeFilter = p; return this; }
        public Builder analyticsSessionType(int t) { c.analyticsSessionType = t; return this; }
        public Builder videoTrackGroupIndex(int i) { c.videoTrackGroupIndex = i; return this; }
        public Builder audioTrackGroupIndex(int i) { c.audioTrackGroupIndex = i; return this; }
        public Builder audioTrackIndex(int i) { c.audioTrackIndex = i; return this; }
        public Builder subtitlesTrackGroupIndex(int i) { c.subtitlesTrackGroupIndex = i; return this; }
        public Builder subtitlesTrackIndex(int i) { c.subtitlesTrackIndex = i; return this; }
        public Builder preferredAudioLanguage(String l) { c.preferredAudioLanguage = l; return this; }
        public Builder preferredTextLanguage(String l) { c.preferredTextLanguage = l; return this; }
        public Builder userID(String id) { c.userID = id; return this; }

        public PlayerConfig get() {
            return c.copy();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        save(bundle);
        dest.writeBundle(bundle);
    }

    public static final Creator<PlayerConfig> CREATOR = new Creator<PlayerConfig>() {
        @Override
        public PlayerConfig createFromParcel(Parcel in) {
            return new Builder(in.readBundle(PlayerConfig.class.getClassLoader())).get();
        }

        @Override
        public PlayerConfig[] newArray(int size) {
            return new PlayerConfig[size];
        }
    };
}
