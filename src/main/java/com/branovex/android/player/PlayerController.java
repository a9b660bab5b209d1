package com.branovex.android.player;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodec;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.selrania.android.core.data.ServerSettings;

import com.branovex.LicenseLoader;
import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.analytics.AnalyticsSessionProxy;
import com.branovex.analytics.Crashlog;
import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdClientInterface;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.adverts.AdLoader;
import com.branovex.android.adverts.AdProvider;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.adverts.Adverts;
import com.branovex.android.downloader.DownloadInfo;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.network.DefaultDataSourceFactory;
import com.branovex.android.network.ModifierDataSourceFactory;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.ResponseModifier;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.player.exceptions.FilterException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SideloadedTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.ExoSubtitlesStyleObserver;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.subtitles.SubtitlesStyleObserver;
import com.branovex.android.utils.SelectorUtils;
import com.branovex.sdk.R;
import com.branovex.utils.Codecs;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ManifestFallbackException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Central API for interactions with a player instance.
 * <p>
 * A default way to use the {@link PlayerController}:
 * <pre>
 *     //Creates a new controller instance
 *     PlayerController controller = new PlayerController(this);
 *     //Assigns a player view
 *     playerView.setPlayerController(controller);
 *     //Configures the playback
 *     PlayerConfig config = new PlayerConfig.Builder()
 *         .contentUrl(...)
 *         .drmConfiguration(...)
 *         .get();
 *     //Opens and starts the player
 *     controller.open(config);
 *     //Call play to start playback
 *     controller.play();
 * </pre>
 * <p>
 * Note: Part of the initialization of a {@link PlayerController} happens asynchronously.
 * Therefore, some configuration operations will only work once the player is initialized (open).
 * <p>
 * Notice: If you're going to use offline DRMs, setup a {@link KeyStore} implementation via {@link PlayerSDK#DEFAULT_KEY_STORE}!
 */
@SuppressWarnings("unused")//Public exposed API for app developers
public class PlayerController {
    /**
     * The constants for TextRenderer.
     */
    public static final int TEXT_RENDERER = 2;
    /**
     * The constants for AudioRenderer.
     */
    public static final int AUDIO_RENDERER = 1;
    /**
     * The constants for VideoRenderer.
     */
    public static final int VIDEO_RENDERER = 0;
    /**
     * The constants for MetadataRenderer.
     */
    public static final int METADATA_RENDERER = 3;
    /**
     * The constants for DtsCodecRenderer.
     */
    public static final int DTS_RENDERER = 4;

    private static final String TAG = "PlayerController";

    /**
     * Shared by the content and ad position loops.
     */
    private static final long PLAYBACK_POSITION_POLLING_INTERVAL_MS = 1000;

    /**
     * Interval of the live catch-up loop.
     */
    private static final long CATCHUP_POLLING_DELAY_MS = 500L;

    @NonNull
    private final Context context;
    @NonNull
    private final Handler mainHandler;
    @NonNull
    protected final PlayerListeners playerListeners;
    @NonNull
    private AtomicReference<ExtendedTrackSelector> trackSelector;
    @NonNull
    private List<Renderer> renderers;
    @NonNull
    private PlayerModel playerModel;
    @NonNull
    private AtomicReference<DataSourceFactory> dataSourceFactory;
    @NonNull
    private AtomicReference<AdLoader> adLoader;
    @NonNull
    private AtomicReference<AnalyticsSession> analyticsSession;
    @NonNull
    private final AtomicReference<BranovexLoadControl> loadControl;
    @NonNull
    private final AtomicReference<AbrConfiguration> abrConfiguration;
    @NonNull
    private AtomicReference<ExoPlayer> player;
    @NonNull
    protected AtomicReference<PlayerConfig> originalPlayerConfig;
    @NonNull
    protected final List<DrmLicenseManager> drmLicenseManagers;
    @Nullable
    private IPlayerView playerView;
    protected MediaSource mediaSource;
    /**
     * Set by release() and cleared by preparePlayer(), so callbacks for a released player are
     * dropped.
     */
    private boolean released;
    private final List<PlayerControllerPlugin.Component> playerControllerComponents;
    @NonNull
    private final List<RequestModifier> requestModifiers;
    @NonNull
    private final List<ResponseModifier> responseModifiers;
    @NonNull
    private final AdInterfaceImpl adInterfaceImpl;
    @NonNull
    private final AdHelper adHelper;
    @NonNull
    private final AdClientInterfaceImpl adClientInterfaceImpl;
    @Nullable
    private Bundle secondaryDisplayPlayerConfig;
    @Nullable
    private SubtitlesStyle subtitlesStyle;
    @Nullable
    private SubtitlesStyleObserver subtitlesStyleObserver;
    private SparseArray<View> componentViews;
    @Nullable
    private AudioTrack selectedAudioTrack;
    @Nullable
    private VideoTrack selectedVideoTrack;
    @Nullable
    private SubtitleTrack selectedSubtitleTrack;

    /**
     * Tracks saved when trickplay replaced them; saved state and restores use these instead of the
     * current ones.
     */
    @Nullable
    private VideoTrack selectedVideoTrackBeforeSpeedChange;
    @Nullable
    private AudioTrack selectedAudioTrackBeforeSpeedChange;

    // The surface last assigned to the controller
    private Surface surface;
    /**
     * Set when an ad ends on the way to content or post-roll; makes the jump to the content end
     * happen only once.
     */
    private boolean seekToEndRequested;
    /**
     * Holds back controller state updates until the content has ended after an ad.
     */
    private boolean waitingForContentFinished;
    private int hdContentFilter = PlayerSDK.PLAYBACK_HD_CONTENT;
    private float volume = 1f;
    private int secondaryDisplay = PlayerSDK.SECONDARY_DISPLAY;
    /**
     * 0 starts analytics with preparation or a seek while playing; 1 defers the start until
     * play().
     */
    private int analyticsSessionType = 0;
    /**
     * null until play() or pause(); after that it overrides the config's autoPlay.
     */
    private Boolean playWhenReady;
    /**
     * Set by the first non-ad track selection; from then on a missing selection is saved as -1.
     */
    private boolean firstTrackSelectionCompleted;

    @NonNull
    private State playerState = State.Idle;
    private boolean loopingEnabled;
    /**
     * User or trickplay speed.
     */
    private float playbackSpeed = 1;
    /**
     * Live catch-up speed, applied only while playbackSpeed is 1.
     */
    private float catchupSpeed = 1;
    private boolean trickplayMode;  // enables trick play
    @NonNull
    private final BufferConfiguration bufferConfiguration = new BufferConfiguration();
    @NonNull
    private final LiveConfiguration liveConfiguration = new LiveConfiguration();
    @NonNull
    private NetworkConfiguration networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;
    @NonNull
    private TrickplayConfiguration trickplayConfiguration = new TrickplayConfiguration();
    @NonNull
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            maybeReportContentPosition(getPlayerState());
        }
    };
    /**
     * Guards against starting a second catch-up loop.
     */
    private boolean catchupActionPosted = false;
    @NonNull
    private final Runnable catchupLiveEdgeAction = new Runnable() {
        @Override
        public void run() {
            maybeDoLiveCatchup();
        }
    };
    private boolean disableAnalytics;
    private boolean backgrounded;
    @Nullable
    private DefaultMediaCodecSelector mediaCodecSelector;
    @NonNull
    private Point videoSizeFilter = PlayerSDK.VIDEO_SIZE_FILTER;
    private DisplayHelper.MediaRouterCallback mediaRouterCallback;
    private BandwidthSampleSource bandwidthSampleSource;
    private SourceSelector sourceSelector;
    private AnalyticsMetaData analyticsMetaData;
    private BaseRequestModifier baseRequestModifier;

    @NonNull
    private ControllerAPIDelegate apiDelegate;
    private boolean analyticsSeekRequested;
    /**
     * A surface waiting for the player to be built.
     */
    private Surface pendingSurface;
    private FrameLayout adUiView;

    /**
     * Last bandwidth estimate from the meter callback.
     */
    private long bitrateBps;

    /**
     * Creates a new player controller instance
     *
     * @param context a context
     */
    public PlayerController(@NonNull Context context) {
        // Only the application context is kept, so the controller does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.playerListeners = new PlayerListeners(mainHandler);
        this.trackSelector = new AtomicReference<>();
        this.renderers = new ArrayList<>();
        this.playerModel = new PlayerModel();
        this.dataSourceFactory = new AtomicReference<>();
        this.adLoader = new AtomicReference<>();
        this.analyticsSession = new AtomicReference<>();
        this.loadControl = new AtomicReference<>();
        this.abrConfiguration = new AtomicReference<>();
        this.player = new AtomicReference<>();
        this.originalPlayerConfig = new AtomicReference<>();
        this.secondaryDisplay = PlayerSDK.SECONDARY_DISPLAY;
        this.drmLicenseManagers = new ArrayList<>();
        // Stays true until preparePlayer(), so onRenderers() callbacks are ignored until a
        // playback is being prepared.
        this.released = true;
        this.playerControllerComponents = new ArrayList<>();
        // Copy-on-write lists let modifiers be added or removed from any thread while requests
        // iterate over them.
        this.requestModifiers = new CopyOnWriteArrayList<>();
        this.responseModifiers = new CopyOnWriteArrayList<>();
        this.adInterfaceImpl = new AdInterfaceImpl();
        this.adHelper = new AdHelper();
        this.adClientInterfaceImpl = new AdClientInterfaceImpl();
        this.componentViews = new SparseArray<>();
        this.apiDelegate = new DefaultAPI();
        // Each plugin may contribute a component. Null results and failures are logged and
        // skipped, so one plugin cannot stop construction.
        for (PlayerControllerPlugin plugin : PlayerSDK.getPlayerControllerPlugins()) {
            try {
                PlayerControllerPlugin.Component component = plugin.create(this);
                if (component == null) {
                    Log.i(TAG, "Component is null: " + plugin.getClass().getSimpleName());
                    continue;
                }
                playerControllerComponents.add(component);
            } catch (Exception e) {
                Log.e(TAG, "Error while creating player controller component for " + plugin.getClass() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Returns a player controller components created by a plugin
     *
     * @param component the component class and return object type
     * @param <T>       another component reference
     */
    @Nullable
    public <T> T getComponent(Class<T> component) {
        // Returns the first component whose id() equals the class; the cast is unchecked.
        for (PlayerControllerPlugin.Component c : playerControllerComponents) {
            if (c.id().equals(component)) {
                return (T) c;
            }
        }
        return null;
    }

    /**
     * Registers a player event-listener
     *
     * @param listener a listener instance
     */
    public void addPlayerListener(@NonNull PlayerListener listener) {
        this.playerListeners.addListener(listener);
    }

    /**
     * Unregisters a player event-listener
     *
     * @param listener a listener instance
     */
    public void removePlayerListener(@NonNull PlayerListener listener) {
        this.playerListeners.removeListener(listener);
    }

    /**
     * Registers a DRM event-listener
     *
     * @param listener a listener instance
     */
    public void addDrmEventListener(@NonNull DrmEventListener listener) {
        this.playerListeners.addListener(listener);
    }

    /**
     * Unregisters a DRM event-listener
     *
     * @param listener a listener instance
     */
    public void removeDrmEventListener(@NonNull DrmEventListener listener) {
        this.playerListeners.removeListener(listener);
    }

    /**
     * Registers a streaming event-listener
     *
     * @param listener a listener instance
     */
    public void addStreamingEventListener(@NonNull StreamingEventListener listener) {
        this.playerListeners.addListener(listener);
    }

    /**
     * Unregisters a streaming event-listener
     *
     * @param listener a listener instance
     */
    public void removeStreamingEventListener(@NonNull StreamingEventListener listener) {
        this.playerListeners.removeListener(listener);
    }

    /**
     * Registers a video format change listener
     *
     * @param listener a listener instance
     */
    public void addFormatChangeListener(@NonNull FormatChangeListener listener) {
        this.playerListeners.addListener(listener);
    }

    /**
     * Unregisters a format change listener
     *
     * @param listener a listener instance
     */
    public void removeFormatChangeListener(@NonNull FormatChangeListener listener) {
        this.playerListeners.removeListener(listener);
    }

    /**
     * Registers a metadata listener
     *
     * @param listener a listener instance
     */
    public void addMetadataListener(@NonNull MetadataListener listener) {
        this.playerListeners.addListener(listener);
    }

    /**
     * Registers a track selection listener
     *
     * @param listener a listener instance
     */
    public void addTrackSelectionListener(@NonNull TrackSelectionListener listener) {
        this.playerListeners.addListener(listener);
    }

    /**
     * Unregisters a metadata listener
     *
     * @param listener a listener instance
     */
    public void removeMetadataListener(@NonNull MetadataListener listener) {
        this.playerListeners.removeListener(listener);
    }

    /**
     * Registers a controller specific event-listener
     *
     * @param listener a listener instance
     */
    public void addPlayerControllerListener(@NonNull PlayerControllerListener listener) {
        this.playerListeners.addListener(listener);
    }

    /**
     * Unregisters a controller specific event-listener
     *
     * @param listener a listener instance
     */
    public void removePlayerControllerListener(@NonNull PlayerControllerListener listener) {
        this.playerListeners.removeListener(listener);
    }

    /**
     * Unregisters a track selection listener
     *
     * @param listener a listener instance
     */
    public void removeTrackSelectionListener(@NonNull TrackSelectionListener listener) {
        this.playerListeners.removeListener(listener);
    }

    /**
     * Registers a videoRenderer specific event-listener
     *
     * @param listener a listener instance
     */
    public void addVideoRendererListener(@NonNull VideoRendererListener listener) {
        this.playerListeners.addListener(listener);
    }

    /**
     * Unregisters a videoRenderer specific listener
     *
     * @param listener a listener instance
     */
    public void removeVideoRendererListener(@NonNull VideoRendererListener listener) {
        this.playerListeners.removeListener(listener);
    }

    /**
     * Adds a request modifier
     *
     * @param requestModifier request for modifying
     */
    public void addRequestModifier(@NonNull RequestModifier requestModifier) {
        this.requestModifiers.add(requestModifier);
    }

    /**
     * Removes a request modifier
     *
     * @param requestModifier request for modifying
     */
    public void removeRequestModifier(@NonNull RequestModifier requestModifier) {
        this.requestModifiers.remove(requestModifier);
    }

    /**
     * Returns all available request modifiers
     */
    public List<RequestModifier> getRequestModifiers() {
        // A read-only view: later additions and removals show through.
        return Collections.unmodifiableList(requestModifiers);
    }

    /**
     * Adds a response modifier
     *
     * @param responseModifier response to modify
     */
    public void addResponseModifier(@NonNull ResponseModifier responseModifier) {
        this.responseModifiers.add(responseModifier);
    }

    /**
     * Removes a response modifier
     *
     * @param responseModifier response to modify
     */
    public void removeResponseModifier(@NonNull ResponseModifier responseModifier) {
        this.responseModifiers.remove(responseModifier);
    }

    /**
     * Returns all available response modifiers
     */
    public List<ResponseModifier> getResponseModifiers() {
        return Collections.unmodifiableList(responseModifiers);
    }

    /**
     * Returns the secondary display mode
     */
    public int getSecondaryDisplay() {
        return secondaryDisplay;
    }

    /**
     * Sets a secondary display mode
     *
     * @param secondaryDisplay the secondary display mode
     */
    public void setSecondaryDisplay(int secondaryDisplay) {
        this.secondaryDisplay = secondaryDisplay;
    }

    /**
     * Returns the data source factory used for all network requests
     */
    @NonNull
    public DataSourceFactory getDataSourceFactory() {
        // Created on demand with a listener that forwards transfer events. After
        // setDataSourceFactory(null), the next call builds a new default.
        DataSourceFactory factory = this.dataSourceFactory.get();
        if (factory == null) {
            TransferListener transferListener = new TransferListener() {
                @Override
                public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    playerListeners.fireOnTransferStart(source, dataSpec, isNetwork);
                }

                @Override
                public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                }

                @Override
                public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                    playerListeners.fireOnBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
                }

                @Override
                public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    playerListeners.fireOnTransferEnd(source, dataSpec, isNetwork);
                }
            };
            factory = new DefaultDataSourceFactory(getContext(), transferListener, this);
            this.dataSourceFactory.set(factory);
        }
        return factory;
    }

    /**
     * Sets a new data source factory for network requests.
     *
     * @param dataSourceFactory to work with
     */
    public void setDataSourceFactory(@Nullable DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory.set(dataSourceFactory);
    }

    /**
     * An optional bandwidth sample source instance, which will be used for calculations instead of the default one.
     */
    public void setBandwidthSampleSource(@Nullable BandwidthSampleSource bandwidthSampleSource) {
        this.bandwidthSampleSource = bandwidthSampleSource;
    }

    @Nullable
    BandwidthSampleSource getBandwidthSampleSource() {
        return bandwidthSampleSource;
    }

    /**
     * An optional source selector instance, which will be used for changing the source on various failures. See the individual implementations for more details.
     */
    public void setSourceSelector(@Nullable SourceSelector sourceSelector) {
        this.sourceSelector = sourceSelector;
    }

    @Nullable
    SourceSelector getSourceSelector() {
        return sourceSelector;
    }

    @Nullable
    AdLoader getAdLoader() {
        return adLoader.get();
    }

    void setAdLoader(@Nullable AdLoader adLoader) {
        this.adLoader.set(adLoader);
    }

    /**
     * Returns the AdInterface, which can be used for interacting with the current ad
     */
    @NonNull
    public AdInterface getAdInterface() {
        return adInterfaceImpl;
    }

    /**
     * Returns the AdClientInterface, which can be used for registering for ad events happening outside the control of the player
     */
    @NonNull
    public AdClientInterface getAdClientInterface() {
        return adClientInterfaceImpl;
    }

    /**
     * Provides a {@link DataSourceFactory} with {@link RequestModifier} applied.
     *
     * @param contentType the data type of the requests
     * @return a {@link DataSourceFactory} with {@link RequestModifier} applied
     */
    @NonNull
    DataSourceFactory getModifierDataSourceFactory(int contentType) {
        // A new wrapper on each call, over the live modifier list and the current network
        // configuration.
        return new ModifierDataSourceFactory(getDataSourceFactory(), contentType, requestModifiers, getNetworkConfiguration());
    }

    /**
     * Disables analytics if available via the plugin system.
     *
     * @param disableAnalytics true if analytics shall be disabled, disabled per default
     */
    public void setDisableAnalytics(boolean disableAnalytics) {
        this.disableAnalytics = disableAnalytics;
    }

    /**
     * @return the state of the background property
     */
    public boolean isBackgrounded() {
        return backgrounded;
    }

    /**
     * Sets the backgrounded mode of the player.
     * <p>
     * Disables all video tracks when enabled.
     *
     * @param backgrounded true to enable background mode
     */
    public void setBackgrounded(boolean backgrounded) {
        // The flag is stored only once a track selector exists, that is after preparation. Before
        // that, or when the value is unchanged, the call does nothing.
        final ExtendedTrackSelector selector = trackSelector.get();
        if (!(this.backgrounded != backgrounded && selector != null)) {
            return;
        }
        this.backgrounded = backgrounded;
        if (backgrounded) {
            // Disable all video tracks (track type 2) and remove surfaces
            setRenderersEnabled(selector, renderers, C.TRACK_TYPE_VIDEO, false);
            setSurface(null);
            // Create a null video format and emit the video format change event
            Format format = Format.createVideoSampleFormat(
                    "",
                    "video/mp4",
                    null,
                    Format.NO_VALUE,
                    Format.NO_VALUE,
                    Format.NO_VALUE,
                    Format.NO_VALUE,
                    Format.NO_VALUE,
                    null,
                    null);
            // A format with no size or bitrate tells format listeners that no video is shown. The
            // position is passed in ms.
            playerListeners.fireVideoFormatChanged(format, 2, TimeUtils.us2ms(getPosition()), null);
        } else {
            // Enable all video tracks, surface will be added by the player view
            setRenderersEnabled(selector, renderers, C.TRACK_TYPE_VIDEO, true);
            // Posted to the main thread, so listeners receive the current duration, seek range and
            // state again once video is back.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ExoPlayer player = PlayerController.this.player.get();
                    if (player != null) {
                        Timeline timeline = player.getCurrentTimeline();
                        if (!timeline.isEmpty()) {
                            Timeline.Window window = new Timeline.Window();
                            timeline.getWindow(player.getCurrentWindowIndex(), window);
                            long duration = window.getDurationUs();
                            if (duration >= 0) {
                                playerListeners.fireDurationChanged(duration);
                            }
                            playerListeners.fireSeekRangeChanged(0, window.getDurationMs());
                        }
                    }
                    playerListeners.fireStateChanged(playerState);
                }
            });
        }
    }

    /**
     * Returns the handler which is used by the player internally.
     */
    @NonNull
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Returns the currently known start time of the live-window (in us), or -1 if it's unknown.
     * <p>
     * Shall only be used on live content.
     */
    public long getLiveStartTime() {
        ExoPlayer player = this.player.get();
        if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(player.getCurrentWindowIndex(), window);
                // C.TIME_UNSET means unknown. ms to us: 1,500 ms gives 1,500,000 us.
                if (window.windowStartTimeMs != C.TIME_UNSET) {
                    return window.windowStartTimeMs * 1000;
                }
            }
        }
        return -1L;
    }

    /**
     * Returns the position of the window in the first period in us, or -1 if it's unset.
     */
    public long getWindowPositionInFirstPeriod() {
        ExoPlayer player = this.player.get();
        if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(player.getCurrentWindowIndex(), window);
                // C.TIME_UNSET is mapped to -1.
                if (window.positionInFirstPeriodUs != C.TIME_UNSET) {
                    return window.positionInFirstPeriodUs;
                }
            }
        }
        return -1L;
    }

    /**
     * Returns the playback position in us.
     */
    public long getPosition() {
        // Before a player exists, the start position from the config is returned, so state saved
        // before preparation keeps it. ExoPlayer reports ms: 12,500 ms becomes 12,500,000 us.
        // Negative values are clamped to 0.
        ExoPlayer player = this.player.get();
        if (player == null) {
            PlayerConfig config = originalPlayerConfig.get();
            return config != null ? config.positionUs : 0L;
        }
        long position = player.getContentPosition() * 1000;
        return position >= 0 ? position : 0L;
    }

    /**
     * Returns the playback position in us within the current period.
     */
    public long getPositionInPeriod() {
        // Same fallback and clamping as getPosition(), relative to the current period.
        ExoPlayer player = this.player.get();
        if (player == null) {
            PlayerConfig config = originalPlayerConfig.get();
            return config != null ? config.positionUs : 0L;
        }
        long position = player.getPositionInPeriod() * 1000L;
        return position >= 0 ? position : 0L;
    }

    /**
     * Seeks within the current period to the gives value in us.
     */
    @SuppressWarnings("WeakerAccess")
    public void setPositionInPeriod(long periodPositionUs) {
        // Converted into an absolute seek. Example: position 70 s and period position 10 s with a
        // target of 25 s give a diff of 15 s, so the seek goes to 85 s.
        long diff = periodPositionUs - getPositionInPeriod();
        setPosition(getPosition() + diff);
    }

    /**
     * Seeks to the given position in us
     */
    public void setPosition(long position) {
        setPosition(position, true);
    }

    /**
     * Seeks to the given position in us with optional analytics report
     */
    public void setPosition(long position, boolean reportToAnalytics) {
        // Without a player this is a no-op: a seek before preparation is not queued, and only the
        // config's start position applies.
        ExoPlayer player = this.player.get();
        if (player == null) {
            return;
        }
        Log.i(TAG, "Seek to position " + position);
        playerListeners.fireSeekTo(position);
        AnalyticsSession analyticsSession = this.analyticsSession.get();
        // seekStart() is paired with seekEnd() once the state next reaches Playing or Pausing.
        if (reportToAnalytics && analyticsSession != null) {
            analyticsSession.seekStart(position);
            analyticsSeekRequested = true;
        }
        // User interaction reset internal state completely
        waitingForContentFinished = false;
        apiDelegate.setPosition(position);
        // Type 0 starts the analytics session now. Type 1 defers it, and DefaultAPI.play() starts
        // it on the next play.
        if (player.getPlayWhenReady()) {
            analyticsSessionType = 0;
            maybeStartAnalyticsSessions();
        } else {
            analyticsSessionType = 1;
        }
    }

    /**
     * Seeks with a relative offset in us.
     * <p>
     * If the position would seek before the beginning (&lt;0), the playback is set to 0.
     * If there is a known duration, it won't be exceeded either.
     *
     * @param offset the offset to seek to, can be positive or negative
     */
    @SuppressWarnings("WeakerAccess")
    public void seekWith(long offset) {
        // Example: position 5 s with offset -10 s gives 0. With duration 60 s, 55 s plus 10 s
        // gives 60 s. An unknown duration (-1) leaves the upper end open.
        long position = getPosition() + offset;
        position = position < 0 ? 0 : position;
        long duration = getDuration();
        if (duration >= 0) {
            position = position > duration ? duration : position;
        }
        setPosition(position);
    }

    /**
     * Set the trickplay configuration. Will take effect immediately if in trickplay mode or trickplay is enabled.
     * Passing null will keep the previously set configuration.
     *
     * @param configuration TrickplayConfiguration that should be applied to the player
     */
    public void setTrickplayConfiguration(@NonNull TrickplayConfiguration configuration) {
        // null keeps the previous configuration but still re-applies it below.
        if (configuration != null) {
            this.trickplayConfiguration = configuration;
        }
        updateTrickplayMode();
    }

    @NonNull
    public TrickplayConfiguration getTrickplayConfiguration() {
        return trickplayConfiguration;
    }

    /**
     * Returns true if the player is in trickplay mode with speed control
     */
    public boolean isTrickplayMode() {
        return trickplayMode;
    }

    /**
     * Enables or disables trick play.
     *
     * @param trickplayMode if true, trickplay is enabled
     */
    public void enableTrickplayMode(boolean trickplayMode) {
        this.trickplayMode = trickplayMode;
        updateTrickplayMode();
    }

    private void updateTrickplayMode() {
        // A new delegate is built only when the mode class changes. Moving from one trickplay mode
        // to another passes the old delegate, so the trickplay-track flag carries over.
        ControllerAPIDelegate newAPI = null;
        if (trickplayMode) {
            switch (trickplayConfiguration.speedupMode) {
                case DECODER:
                    if (!(apiDelegate instanceof DecoderMode)) {
                        newAPI = new DecoderMode(apiDelegate);
                    }
                    break;
                case SEEK:
                    if (!(apiDelegate instanceof SeekMode)) {
                        newAPI = new SeekMode(apiDelegate);
                    }
                    break;
            }
        } else {
            if (!(apiDelegate instanceof DefaultAPI)) {
                newAPI = new DefaultAPI();
            }
        }
        // The old delegate detaches before the new one attaches. DefaultAPI.detach() records the
        // selected tracks that trickplay may replace, and DefaultAPI.attach() restores them when
        // trickplay ends.
        if (newAPI != null) {
            apiDelegate.detach(this);
            // Replace the api delegate
            this.apiDelegate = newAPI;
            this.apiDelegate.attach(this);
        }
        // This runs even when the delegate is unchanged, so a new configuration or speed takes
        // effect at once.
        apiDelegate.applyTrickPlayConfig(trickplayConfiguration);
    }

    /**
     * Returns the current playback speed.
     * <p>
     * A value of 1 is the default speed.
     */
    public float getSpeed() {
        return playbackSpeed;
    }

    /**
     * Sets the maximum video track size when constructing the adaptation set. The
     * adaptive selectors used to constructing the adaptation set decides the best video quality
     * based on the ABR configuration.
     *
     * @param max used to keep the video size under the specified limit.
     */
    public void setMaxVideoSizeFilter(@Nullable Point max) {
        // null restores the SDK default. A selector already present gets the limit right away;
        // otherwise onRenderers() applies it.
        this.videoSizeFilter = max == null ? PlayerSDK.VIDEO_SIZE_FILTER : max;
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        if (trackSelector != null) {
            trackSelector.setVideoMaxResolution(videoSizeFilter.x, videoSizeFilter.y);
        }
    }

    /**
     * Sets the playback speed factor.
     * <p>
     * A value of 1 is the default speed; any other value enables trickplay mode.
     *
     * @param speed the new speed value
     */
    public void setSpeed(float speed) {
        // The speed is written into the current trickplay configuration. Exactly 1 returns to
        // DefaultAPI, which resets the player to normal speed; any other value enters trickplay.
        trickplayConfiguration.speed = speed;
        enableTrickplayMode(speed != 1);
    }

    /**
     * Adds a subtitle track
     *
     * @param url      track url
     * @param mimeType track mime type
     * @param language language
     * @param label    label
     */
    public void addSubtitleTrack(@NonNull String url, @NonNull String mimeType, @Nullable String language, @Nullable String label) {
        SubtitleTrack track = new SubtitleTrack();
        track.setUrl(url);
        track.setMimeType(mimeType);
        track.setLanguage(language);
        track.setName(label);
        addSubtitleTrack(track);
    }

    private void addSubtitleTrack(@NonNull SubtitleTrack track) {
        // Sideloaded tracks are kept in the player model. They become separate media sources only
        // when the media source is built in onRenderers().
        track.setSideloaded(true);
        this.playerModel.addSubtitleTrack(track);
    }

    /**
     * Adds a thumbnail track
     *
     * @param thumbnailDataTrack thumbnail track
     */
    public void addThumbnailTrack(ThumbnailDataTrack thumbnailDataTrack) {
        this.playerModel.addThumbnailTrack(thumbnailDataTrack);
    }

    /**
     * Returns a list of all available subtitle tracks
     */
    @NonNull
    public List<SubtitleTrack> getSubtitleTracks() {
        return playerModel.getSubtitleTracks();
    }

    /**
     * Returns the currently selected subtitle track (if any)
     */
    @Nullable
    public SubtitleTrack getSubtitleTrack() {
        return this.selectedSubtitleTrack;
    }

    /**
     * Overrides the currently selected subtitle track
     * <p>
     * There is no acknowledgement for the operation, but you can register a listener to track changes.
     *
     * @param track the track to select or NULL to disable subtitles
     */
    public void setSubtitleTrack(@Nullable SubtitleTrack track) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        // Ignored before preparation and while an ad plays. The selected field changes at once,
        // before the selector has applied the override; listeners report the actual change.
        if (trackSelector != null && !this.adInterfaceImpl.isPlaying()) {
            trackSelector.setOldModel(playerModel);
            trackSelector.setSubtitleTrackOverride(track);
            this.selectedSubtitleTrack = track;
        }
    }

    /**
     * Sets the subtitles style
     *
     * @param style the style to apply, or null
     */
    public void setSubtitlesStyle(@Nullable SubtitlesStyle style) {
        this.subtitlesStyle = style;
        if (subtitlesStyleObserver != null) {
            subtitlesStyleObserver.onStyleChange(style);
        }
    }

    /**
     * Returns the subtitles style
     */
    @Nullable
    public SubtitlesStyle getSubtitlesStyle() {
        return subtitlesStyle;
    }

    /**
     * Returns the currently selected audio track (if any)
     */
    @Nullable
    public AudioTrack getAudioTrack() {
        return this.selectedAudioTrack;
    }

    /**
     * Overrides the currently selected audio track track
     * <p>
     * There is no acknowledgement for the operation, but you can register a listener to track changes.
     *
     * @param track the new audio track
     */
    public void setAudioTrack(@Nullable AudioTrack track) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        // Same rules as setSubtitleTrack().
        if (trackSelector != null && !this.adInterfaceImpl.isPlaying()) {
            trackSelector.setOldModel(playerModel);
            trackSelector.setAudioTrackOverride(track);
            this.selectedAudioTrack = track;
        }
    }

    /**
     * Returns a list of all available audio tracks
     */
    @NonNull
    public List<AudioTrack> getAudioTracks() {
        return this.playerModel.getAudioTracks();
    }

    /**
     * Returns a list of all available thumbnail tracks
     */
    @NonNull
    public List<ThumbnailDataTrack> getThumbnailTracks() {
        return this.playerModel.getThumbnailDataTracks();
    }

    /**
     * Returns the currently selected video track
     */
    @Nullable
    public VideoTrack getVideoTrack() {
        return this.selectedVideoTrack;
    }

    /**
     * Overrides the currently selected video track track
     * <p>
     * There is no acknowledgement for the operation, but you can register a listener to track changes.
     *
     * @param track the new video track
     */
    public void setVideoTrack(@Nullable VideoTrack track) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        // Same rules as setSubtitleTrack().
        if (trackSelector != null && !this.adInterfaceImpl.isPlaying()) {
            trackSelector.setOldModel(playerModel);
            trackSelector.setVideoTrackOverride(track);
            this.selectedVideoTrack = track;
        }
    }

    /**
     * Overrides the currently selected video track and sets the current video quality
     * <p>
     * There is no acknowledgement for the operation, but you can register a listener to track changes.
     *
     * @param track   the new video track to select the given quality
     * @param quality the new quality, null will set the mode to auto
     */
    public void setVideoTrack(@Nullable VideoTrack track, @Nullable VideoTrackQuality quality) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        if (trackSelector != null && !this.adInterfaceImpl.isPlaying()) {
            // The manual quality is written into the ABR configuration before the override, so the
            // selection that follows already sees it. A null quality returns to automatic.
            setAbrConfiguration(getAbrConfiguration().update().manualSelection(quality == null ? null : quality.getFormat()).get());
            trackSelector.setOldModel(playerModel);
            trackSelector.setVideoTrackOverride(track);
            this.selectedVideoTrack = track;
        }
    }

    /**
     * Returns a list of all available video tracks
     */
    @NonNull
    public List<VideoTrack> getVideoTracks() {
        return this.playerModel.getVideoTracks();
    }

    /**
     * Returns the list of available video qualities
     */
    @NonNull
    public List<VideoTrackQuality> getVideoQualities() {
        VideoTrack videoTrack = getVideoTrack();
        return videoTrack == null ? Collections.<VideoTrackQuality>emptyList() : videoTrack.getQualities();
    }

    /**
     * Returns the current quality or null if unknown
     */
    @Nullable
    public VideoTrackQuality getVideoQuality() {
        return playerModel.getCurrentVideoQuality();
    }

    /**
     * Sets a new video quality to override auto selection.
     *
     * @param quality the new quality, null will set the mode to auto
     */
    public void setVideoQuality(@Nullable VideoTrackQuality quality) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        if (trackSelector != null && !this.adInterfaceImpl.isPlaying()) {
            // refresh() re-runs selection with the updated ABR configuration; the selected track
            // itself is unchanged.
            setAbrConfiguration(getAbrConfiguration().update().manualSelection(quality == null ? null : quality.getFormat()).get());
            trackSelector.setOldModel(playerModel);
            trackSelector.refresh();
        }
    }

    /**
     * Returns the video quality mode.
     *
     * @return -1 for automatic or -2 for manual quality selection
     */
    public int getVideoQualityMode() {
        // A manual format that is not among the current track's qualities counts as automatic
        // (-1).
        Format format = getAbrConfiguration().manualSelection;
        if (format == null) {
            return -1;
        }
        // Make sure, that the manual format is actually in the list of available formats
        for (VideoTrackQuality q : getVideoQualities()) {
            Format trackFormat = q.getFormat();
            if (VideoTrackSelection.matches(format, trackFormat)) {
                return -2;
            }
        }
        return -1;
    }

    /**
     * Returns the ABR configuration.
     */
    @NonNull
    public AbrConfiguration getAbrConfiguration() {
        // Built on demand, so after setAbrConfiguration(null) the defaults are rebuilt on the next
        // access.
        AbrConfiguration abrConfiguration = this.abrConfiguration.get();
        if (abrConfiguration == null) {
            abrConfiguration = new AbrConfiguration.Builder().get();
            this.abrConfiguration.set(abrConfiguration);
        }
        return abrConfiguration;
    }

    /**
     * Returns the maximum video size to report to ExoPlayer, when selecting tracks at media source creation.
     */
    @NonNull
    public Point getVideoSizeFilter() {
        return videoSizeFilter;
    }

    /**
     * Sets the new adaptive bite rate configuration.
     *
     * @param abrConfiguration or null to reset to default
     */
    public void setAbrConfiguration(@Nullable AbrConfiguration abrConfiguration) {
        this.abrConfiguration.set(abrConfiguration);
    }

    @NonNull
    public MediaCodecSelector getMediaCodecSelector() {
        // Created lazily and cleared in destroy(). onRenderers() casts the result to
        // DefaultMediaCodecSelector, so the instance must stay of that type.
        DefaultMediaCodecSelector instance = this.mediaCodecSelector;
        if (instance == null) {
            this.mediaCodecSelector = instance = new DefaultMediaCodecSelector();
        }
        return instance;
    }

    /**
     * Group index written into a saved PlayerConfig. A selected track gives its original group
     * index. With no selection, the configured value is kept until the first track selection
     * completes. After that, no selection means the track type is off, and -1 is saved.
     */
    private int getSelectedGroupIndex(Track selected, int defaultValue) {
        if (selected != null) {
            return selected.getOriginalGroupIndex();
        } else {
            if (firstTrackSelectionCompleted) {
                return -1;
            } else {
                return defaultValue;
            }
        }
    }

    /**
     * Same rule as getSelectedGroupIndex(), for the track index within the group.
     */
    private int getSelectedTrackIndex(Track selected, int defaultValue) {
        if (selected != null) {
            return selected.getOriginalTrackIndex();
        } else {
            if (firstTrackSelectionCompleted) {
                return -1;
            } else {
                return defaultValue;
            }
        }
    }

    /**
     * Returns the current playback state used for serialization.
     */
    @Nullable
    public PlayerConfig getPlayerConfig() {
        // null when nothing is open; release() clears the stored config.
        PlayerConfig last = originalPlayerConfig.get();
        if (last == null) {
            return null;
        }
        // Tracks saved before a speed change take precedence. A saved state then holds the user's
        // tracks, not a trickplay video track or the audio disabled during trickplay.
        AudioTrack audioTrack = selectedAudioTrackBeforeSpeedChange != null ? selectedAudioTrackBeforeSpeedChange : selectedAudioTrack;
        VideoTrack videoTrack = selectedVideoTrackBeforeSpeedChange != null ? selectedVideoTrackBeforeSpeedChange : selectedVideoTrack;

        int videoGroupIndex = getSelectedGroupIndex(videoTrack, last.videoTrackGroupIndex);

        return last.buildUpon()
                .positionUs(getPosition())
                .audioTrackGroupIndex(getSelectedGroupIndex(audioTrack, last.audioTrackGroupIndex))
                .audioTrackIndex(getSelectedTrackIndex(audioTrack, last.audioTrackIndex))
                .subtitlesTrackGroupIndex(getSelectedGroupIndex(selectedSubtitleTrack, last.subtitlesTrackGroupIndex))
                .subtitlesTrackIndex(getSelectedTrackIndex(selectedSubtitleTrack, last.subtitlesTrackIndex))
                .autoPlay(isPlaying())
                .volume(getVolume())
                .videoTrackGroupIndex(videoGroupIndex)
                .videoSizeFilter(getVideoSizeFilter())
                .analyticsSessionType(analyticsSessionType)
                .abrConfiguration(getAbrConfiguration())
                .bufferConfiguration(getBufferConfiguration())
                .liveConfiguration(getLiveConfiguration())
                .networkConfiguration(getNetworkConfiguration())

                .get();
    }

    /**
     * Returns if the player is configured with tunneled rendering.
     */
    public boolean isTunnelingEnabled() {
        PlayerConfig playerConfig = originalPlayerConfig.get();
        return playerConfig != null && playerConfig.enableTunneling;
    }

    /**
     * Returns the buffered position in us.
     */
    public long getPreBufferTime() {
        ExoPlayer player = this.player.get();
        return player == null ? 0 : player.getBufferedPosition() * 1000;
    }

    /**
     * Returns the back buffered position in us.
     */
    public long getBackBufferTime() {
        ExoPlayer player = this.player.get();
        return player == null ? 0 : player.getBackBufferedPosition() * 1000;
    }

    /**
     * Checks, if the playback is ongoing (playing or buffering)
     */
    public boolean isPlaying() {
        ExoPlayer player = this.player.get();
        // Covers playing and buffering with play requested. ENDED counts as not playing even when
        // play was requested.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
    }

    /**
     * Checks if play is called after initial configuration.
     */
    public boolean isPlayWhenReady() {
        PlayerConfig config = originalPlayerConfig.get();
        // An explicit play() or pause() wins over the config's autoPlay; release() resets it to
        // null.
        return playWhenReady != null ? playWhenReady : config != null && config.autoPlay;
    }

    /**
     * Returns the video duration in us, or -1 if it's not known yet
     */
    @SuppressWarnings("WeakerAccess")
    public long getDuration() {
        ExoPlayer player = this.player.get();
        if (player == null) {
            return -1;
        }
        // ExoPlayer reports ms, and an unset (negative) duration becomes -1. Example: 90,000 ms
        // becomes 90,000,000 us.
        long duration = player.getContentDuration();
        return duration >= 0 ? duration * 1000 : -1;
    }

    /**
     * Returns the volume of the player
     */
    public float getVolume() {
        return volume;
    }

    /**
     * Sets the volume of the player
     *
     * @param volume 1 is default, should be in the range of 0-1f
     */
    public void setVolume(float volume) {
        // Stored even without a player. onRenderers() re-applies it after preparation when it
        // differs from 1.
        this.volume = volume;
        ExoPlayer player = this.player.get();
        if (player != null) {
            for (Renderer r : renderers) {
                // Audio renderers get the volume message
                if (r.getTrackType() == C.TRACK_TYPE_AUDIO) {
                    // Message type 2 is the ExoPlayer set-volume message, sent to each audio
                    // renderer without waiting for delivery.
                    player.createMessage(r).setType(Renderer.MSG_SET_VOLUME).setPayload(volume).send();
                }
            }
        }
    }

    /**
     * Returns the current playback url
     */
    @Nullable
    public String getPath() {
        PlayerConfig last = originalPlayerConfig.get();
        return last == null ? null : last.contentUrl;
    }

    /**
     * Returns the current player state
     */
    @NonNull
    public State getPlayerState() {
        return playerState;
    }

    /**
     * Returns the underlying ExoPlayer instance
     */
    @Nullable
    public ExoPlayer getPlayer() {
        return player.get();
    }

    /**
     * Returns if looping is enabled or not
     */
    public boolean isLoopingEnabled() {
        return loopingEnabled;
    }

    /**
     * Enables or disables looping.
     *
     * @param loop true to enable, false to disable
     */
    public void setLoopingEnabled(boolean loop) {
        this.loopingEnabled = loop;
    }

    /**
     * Returns the current {@link AnalyticsSession}
     */
    @Nullable
    public AnalyticsSession getAnalyticsSession() {
        return analyticsSession.get();
    }

    /**
     * Sets the {@link AnalyticsSession} to receive all analytics related updates
     *
     * @param analyticsSession the new analytics session
     */
    public void setAnalyticsSession(@Nullable AnalyticsSession analyticsSession) {
        // null is ignored; only release() clears the session.
        if (analyticsSession != null) {
            this.analyticsSession.set(analyticsSession);
        }
    }

    @Nullable
    public AnalyticsMetaData getAnalyticsMetaData() {
        return analyticsMetaData;
    }

    public void setAnalyticsMetaData(@NonNull AnalyticsMetaData analyticsMetaData) {
        this.analyticsMetaData = analyticsMetaData;
    }

    /**
     * A convenience method to open a player from a {@link Bundle} created by {@link PlayerConfig} and {@link #saveState(Bundle)}.
     *
     * @param savedState the saved bundle
     * @throws Exception in case that opening fails (f.e. url is empty, etc.)
     * @see #open(PlayerConfig)
     */
    public void open(@NonNull Bundle savedState) throws Exception {
        // Components see the raw bundle first, except analytics components while analytics are
        // disabled. A failing component is logged and skipped.
        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            if (component instanceof AnalyticsSession && disableAnalytics) {
                continue;
            }
            try {
                component.onOpenBundle(this, savedState);
            } catch (Exception e) {
                Log.e(TAG, "Error while delegating open bundle to player controller component for " + component.getClass() + ": " + e.getMessage(), e);
            }
        }
        PlayerConfig playerConfig = new PlayerConfig.Builder(savedState).get();

        AnalyticsMetaData metaData = savedState.getParcelable("INTENT_ANALYTICS_DATA");
        if (metaData != null) {
            setAnalyticsMetaData(metaData);
        }

        // These keys mirror those written by saveState(). A bundle without the looping key turns
        // looping off.
        setSecondaryDisplay(savedState.getInt("INTENT_SECONDARY_DISPLAY", getSecondaryDisplay()));
        setHdPlaybackEnabled(savedState.getInt("INTENT_HD_CONTENT_FILTER", hdContentFilter));
        setLoopingEnabled(savedState.getBoolean("INTENT_ENABLE_LOOPING", false));
        open(playerConfig);
    }

    /**
     * Opens a new playback session (with DRM if configured) and prepares it so that it can be started by setting play when ready.
     *
     * @param playerConfig optional playerConfig, if null, the method will do nothing
     * @see #open(Bundle)
     */
    public void open(@Nullable PlayerConfig playerConfig) {
        // A null config or an empty content URL is ignored silently. An open player is not
        // replaced: call release() first, because preparePlayer() returns while a player exists.
        if (playerConfig == null) {
            return;
        }
        if (playerConfig.contentUrl.isEmpty()) {
            return;
        }
        originalPlayerConfig.set(playerConfig);

        setUpRequestModifier(playerConfig);

        loadSideloadedSubtitles(playerConfig);

        waitingForContentFinished = false;

        // Resets the stored speed and the live catch-up speed; trickplay settings are taken from
        // the config below.
        setPlaybackSpeed(1.0f);
        this.catchupSpeed = 1.0f;

        this.volume = playerConfig.volume;

        firstTrackSelectionCompleted = false;

        Crashlog.set("CL-Playback-URL", playerConfig.contentUrl);

        if (playerConfig.drmConfiguration != null) {
            DrmConfiguration drmConfiguration = playerConfig.drmConfiguration;
            Crashlog.set("CL-DRM-URL", drmConfiguration.url);
            Crashlog.set("CL-DRM-Offline-Id", drmConfiguration.offlineId);
            // DRM Today
            if (playerConfig.drmConfiguration instanceof DrmTodayConfiguration) {
                DrmTodayConfiguration cfg = (DrmTodayConfiguration) playerConfig.drmConfiguration;
                Crashlog.set("CL-DRM-RequestID", cfg.requestId);
                Crashlog.set("CL-DRM-AssetID", cfg.assetId);
                Crashlog.set("CL-DRM-VariantID", cfg.variantId);
                Crashlog.set("CL-DRM-Type", cfg.drm.toString());
                Crashlog.set("CL-DRM-Audio-Type", cfg.audioDrm.toString());
                Crashlog.set("CL-DRM-Device-Level", cfg.getSecurityLevel().toString());
            }
        }

        // Components get onOpenState() only when no analytics session exists yet, which is after
        // construction or release(). With analytics disabled, no proxy is installed and the
        // session stays null.
        if (analyticsSession.get() == null) {
            List<AnalyticsSession> sessions = new ArrayList<>();
            for (PlayerControllerPlugin.Component component : playerControllerComponents) {
                if (component instanceof AnalyticsSession && disableAnalytics) {
                    continue;
                }
                if (component instanceof AnalyticsSession) {
                    sessions.add((AnalyticsSession) component);
                }
                try {
                    component.onOpenState(this, playerConfig);
                } catch (Exception e) {
                    Log.e(TAG, "Error while delegating open state to player controller component for " + component.getClass() + ": " + e.getMessage(), e);
                }
            }
            analyticsSeekRequested = false;
            if (!disableAnalytics) {
                analyticsSession.set(new AnalyticsSessionProxy(sessions));
            }
        }

        // These settings are applied before preparePlayer(), which reads them when the player is
        // built.
        this.analyticsSessionType = playerConfig.analyticsSessionType;
        this.videoSizeFilter = playerConfig.videoSizeFilter;
        setAbrConfiguration(playerConfig.abrConfiguration);
        setBufferConfiguration(playerConfig.bufferConfiguration);
        setLiveConfiguration(playerConfig.liveConfiguration);
        setNetworkConfiguration(playerConfig.networkConfiguration);
        this.trickplayMode = playerConfig.enableTrickplayMode;
        setTrickplayConfiguration(playerConfig.trickplayConfiguration);

        preparePlayer();
    }

    /**
     * Starts or resumes the current playback.
     *
     * @see #open(PlayerConfig)
     */
    public void play() {
        apiDelegate.play();
    }

    /**
     * Pauses the playback.
     *
     * @see #play()
     */
    public void pause() {
        apiDelegate.pause();
    }

    /**
     * Destroys the player controller, do not use this instance afterwards.
     * <p>
     * All plugins will be destroyed, all listeners will be removed. This is final and can not be reverted.
     */
    public synchronized void destroy() {
        // release() runs first, so the player and DRM sessions are gone before plugins are
        // destroyed.
        release();
        Log.i(TAG, "Destroying controller");
        componentViews.clear();
        notifyVisualComponents();
        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            if (component instanceof AnalyticsSession && disableAnalytics) {
                continue;
            }
            try {
                component.onDestroy(this);
            } catch (Exception e) {
                Log.e(TAG, "Error while delegating onDestroy to player controller component: " + component.getClass() + ": " + e.getMessage(), e);
            }
        }
        this.dataSourceFactory.set(null);
        this.mediaCodecSelector = null;
        this.volume = 1;
        DisplayHelper.removeCallback(context.getApplicationContext(), mediaRouterCallback);
        this.mediaRouterCallback = null;
        this.bandwidthSampleSource = null;
        this.sourceSelector = null;
        playerListeners.fireOnDestroy(this);
        // The view is unbound only if it still points to this controller; it may already show
        // another one.
        if (this.playerView != null && this.playerView.tryPlayerController() == this) {
            this.playerView.setPlayerController(null);
        }
        // Clearing is posted, so events already queued on the main thread still reach the
        // listeners before they are removed.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                playerListeners.clear();
            }
        });
    }

    /**
     * Release the player instance and the content.
     * <p>
     * This method can be called any time and from any thread.
     *
     * @see #isPlaying()
     */
    public synchronized void release() {
        // released is set before anything else, so a pending onRenderers() call sees it. That
        // method is synchronized on the same monitor.
        released = true;
        ExoPlayer player = this.player.get();
        if (player == null) {
            // Already released before an init could take place
            return;
        }
        Log.i(TAG, "Releasing player");

        // Without a stored config the surface is kept. The config has to be read here, before it
        // is cleared below.
        boolean preservePlayerViewSurface = true;

        PlayerConfig config = originalPlayerConfig.get();
        if (config != null) {
            preservePlayerViewSurface = config.preservePlayerViewSurface;
        }
        this.originalPlayerConfig.set(null);
        this.mediaSource = null;
        waitingForContentFinished = false;
        selectedAudioTrackBeforeSpeedChange = null;
        selectedVideoTrackBeforeSpeedChange = null;

        AnalyticsSession analyticsSession = this.analyticsSession.get();
        if (analyticsSession != null) {
            analyticsSession.stop();
            this.analyticsSession.set(null);
        }
        analyticsSessionType = 0;
        mainHandler.removeCallbacks(updateProgressAction);
        // The catch-up flag is reset below, so the next live session starts its own polling loop.
        if (isLive() && getLiveConfiguration().catchupConfiguration.type != CatchupConfiguration.Type.NONE) {
            mainHandler.removeCallbacks(catchupLiveEdgeAction);
        }
        this.catchupActionPosted = false;
        player.release();
        this.player.set(null);
        this.adLoader.set(null);
        renderers.clear();
        subtitlesStyleObserver = null;

        if (playerView != null) {
            if (!preservePlayerViewSurface) {
                if (adHelper.uiView != null) {
                    playerView.getRootView().removeView(adHelper.uiView);
                    adUiView = null;
                }
                playerView.removeSurface();
                surface = null;
            } else {
                // If the player is configured to not release the playerView surface, we keep
                // a reference to the surface so we can re-pass it when relaunching the player.
                if (surface != null) {
                    Log.d(TAG, "Preserving player view surface");
                    // onRenderers() hands the pending surface to the next player through
                    // setSurface().
                    pendingSurface = surface;
                }
            }
        }

        // A fresh model drops the previous content's tracks, sideloaded ones included, and
        // listeners are told so track lists clear.
        playerModel = new PlayerModel();
        playerListeners.firePlayerModelChanged();
        this.trackSelector.set(null);
        this.playWhenReady = null;

        for (DrmLicenseManager licenseManager : drmLicenseManagers) {
            licenseManager.close();
        }
        drmLicenseManagers.clear();
        // Idle is allowed from every other state; if the state is already Idle this is a no-op.
        maybeChangePlayerState(State.Idle);
        // Dropped so the next getLoadControl() builds one from the current buffer configuration.
        this.loadControl.set(null);
        playerListeners.fireOnRelease(this);
    }

    /**
     * Returns a key store for offline DRMs, in case it's configured globally (P.e. for Widevine)
     */
    @Nullable
    public static KeyStore getKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE;
    }

    /**
     * Returns if a high resolution source shall be preferred
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isHdPlaybackEnabled() {
        PlayerConfig playerConfig = originalPlayerConfig.get();
        // Always false until a config is opened.
        return playerConfig != null && SelectorUtils.isHdPlaybackEnabled(hdContentFilter, playerConfig.drmConfiguration);
    }

    /**
     * Defines the HD playback preference. Default {@link PlayerSDK#PLAYBACK_HD_CONTENT}
     * <p>
     * This is generally used to set a preference for high quality video streams.
     *
     * @param hdContentFilter the new HD playback preference
     * @see DrmConfiguration
     * @see PlayerController#setSecondaryDisplay(int)
     */
    public void setHdPlaybackEnabled(int hdContentFilter) {
        this.hdContentFilter = hdContentFilter;
    }

    /**
     * Returns the configuration for buffering.
     */
    @NonNull
    public BufferConfiguration getBufferConfiguration() {
        return bufferConfiguration;
    }

    /**
     * Returns the configuration for live playback.
     */
    @NonNull
    public LiveConfiguration getLiveConfiguration() {
        return liveConfiguration;
    }

    /**
     * Sets the configuration for buffering.
     * <p>
     * Passing null applies {@link SdkConsts#DEFAULT_BUFFER_CONFIGURATION}.
     *
     * @param bufferConfiguration the new configuration to use
     */
    public void setBufferConfiguration(@Nullable BufferConfiguration bufferConfiguration) {
        if (bufferConfiguration == null) {
            // Gets the defaults
            bufferConfiguration = SdkConsts.DEFAULT_BUFFER_CONFIGURATION;
        }
        // Copied into the existing object, so references returned by getBufferConfiguration() stay
        // valid. A load control already in use is updated as well.
        this.bufferConfiguration.apply(bufferConfiguration);
        BranovexLoadControl loadControl = this.loadControl.get();
        if (loadControl != null) {
            loadControl.updateBufferConfiguration(bufferConfiguration);
        }
    }

    /**
     * Sets the configuration for live playback.
     * <p>
     * Passing null applies {@link SdkConsts#DEFAULT_LIVE_CONFIGURATION}.
     *
     * @param liveConfiguration the new configuration to use
     */
    public void setLiveConfiguration(@Nullable LiveConfiguration liveConfiguration) {
        if (liveConfiguration == null) {
            // Gets the defaults
            liveConfiguration = SdkConsts.DEFAULT_LIVE_CONFIGURATION;
        }
        // Copied into the existing object, as with the buffer configuration.
        this.liveConfiguration.apply(liveConfiguration);
    }

    /**
     * Returns the configuration for network requests.
     */
    @NonNull
    public NetworkConfiguration getNetworkConfiguration() {
        if (networkConfiguration == null) {
            networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;
        }
        return networkConfiguration;
    }

    /**
     * Sets the configuration for network requests.
     * <p>
     * Passing null applies {@link SdkConsts#DEFAULT_PLAYER_NETWORK_CONFIGURATION}.
     *
     * @param networkConfiguration the new configuration to use
     */
    void setNetworkConfiguration(@Nullable NetworkConfiguration networkConfiguration) {
        this.networkConfiguration = networkConfiguration == null ? SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION : networkConfiguration;
    }

    /**
     * Returns if this controller is currently playing a live stream.
     * <p>
     * This makes only sense if it's possible to detect that value <b>while</b> still playing (using buffer or DVR).
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isLive() {
        ExoPlayer player = this.player.get();
        if (player != null) {
            // A joined DASH manifest is not treated as live
            Object exoManifest = player.getCurrentManifest();
            boolean locked = false;
            if (exoManifest instanceof DashManifest) {
                locked = ((DashManifest) exoManifest).joined;
            }
            return player.isCurrentWindowDynamic() && !locked;
        }
        return false;
    }

    /**
     * Returns the desired live edge delay in ms.
     * <p>
     * We target by default 30s from the live edge, in case {@link DashManifest#suggestedPresentationDelayMs} has no explicit value set.
     */
    @SuppressWarnings("WeakerAccess")
    public int getLiveEdgeLatency() {
        int liveDelay;
        // Priority: an explicit liveEdgeLatencyMs, then the DASH manifest's suggested presentation
        // delay, then 30,000 ms.
        if (isLiveEdgeLatencySet()) {
            liveDelay = getLiveConfiguration().liveEdgeLatencyMs;
        } else {
            liveDelay = 30000;
            ExoPlayer player = this.player.get();
            if (player != null) {
                Object manifest = player.getCurrentManifest();
                if (manifest instanceof DashManifest) {
                    long suggestedDelay = ((DashManifest) manifest).suggestedPresentationDelayMs;
                    if (suggestedDelay != C.TIME_UNSET) {
                        liveDelay = (int) suggestedDelay;
                    }
                }
            }
        }
        return liveDelay;
    }

    /**
     * Saves a playback state to a bundle.
     * This method do mainly the same as {@link #getPlayerConfig()}, but stores additional controller settings as well
     *
     * @param bundle to work with
     * @return true if the config was successfully stored, false if no playback is currently available
     */
    public boolean saveState(@NonNull Bundle bundle) {
        // Nothing is written when no playback is open. Query and header parameters of the data
        // source factory are stored only when non-empty.
        PlayerConfig playerConfig = getPlayerConfig();
        if (playerConfig != null) {
            playerConfig.save(bundle);
            bundle.putInt("INTENT_HD_CONTENT_FILTER", hdContentFilter);
            bundle.putInt("INTENT_SECONDARY_DISPLAY", secondaryDisplay);
            bundle.putBoolean("INTENT_ENABLE_LOOPING", isLoopingEnabled());
            bundle.putParcelable("INTENT_BUFFER_CONFIGURATION", getBufferConfiguration());
            bundle.putParcelable("INTENT_LIVE_CONFIGURATION", getLiveConfiguration());
            DataSourceFactory dataSourceFactory = getDataSourceFactory();
            Map<String, String> queryParams = dataSourceFactory.getQueryParameter();
            if (queryParams.size() > 0) {
                Bundle queryParamsBundle = new Bundle();
                for (Map.Entry<String, String> qp : queryParams.entrySet()) {
                    queryParamsBundle.putString(qp.getKey(), qp.getValue());
                }
                bundle.putBundle("INTENT_QUERY_PARAMS_BUNDLE", queryParamsBundle);
            }
            Map<String, String> headerParams = dataSourceFactory.getHeaderParameter();
            if (headerParams.size() > 0) {
                Bundle headerParamsBundle = new Bundle();
                for (Map.Entry<String, String> qp : headerParams.entrySet()) {
                    headerParamsBundle.putString(qp.getKey(), qp.getValue());
                }
                bundle.putBundle("INTENT_HEADER_PARAMS_BUNDLE", headerParamsBundle);
            }
            saveSideloadedSubtitleTracks(bundle, playerModel.getSideloadedSubtitleTracks());
            bundle.putParcelable("INTENT_ABR_CONFIGURATION", getAbrConfiguration());
            AnalyticsMetaData metaData = getAnalyticsMetaData();
            if (metaData != null) {
                bundle.putParcelable("INTENT_ANALYTICS_DATA", metaData);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the application context
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Returns a registry with all listeners.
     */
    @NonNull
    public PlayerListeners getPlayerListeners() {
        return playerListeners;
    }

    /**
     * If not yet initialized, the surface will be trapped until it's ready
     *
     * @param surface the surface to set.
     */
    public void setSurface(@Nullable Surface surface) {
        // The surface is remembered even without a player and applied later by onRenderers(). With
        // a player it goes to every video renderer.
        ExoPlayer player = this.player.get();
        this.surface = surface;
        if (player == null) {
            this.pendingSurface = surface;
        } else {
            List<PlayerMessage> messages = new ArrayList<>();
            for (Renderer renderer : renderers) {
                // Video renderers get the surface message
                if (renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                    // Message type 1 is the ExoPlayer set-surface message.
                    messages.add(player.createMessage(renderer).setType(Renderer.MSG_SET_SURFACE).setPayload(surface).send());
                }
            }
            if (surface == null) {
                // If surface has been cleared, block until all messages are delivered.
                // This will ensure that Exoplayer does not try to release a no longer valid surface
                try {
                    for (PlayerMessage message : messages) {
                        message.blockUntilDelivered();
                    }
                } catch (InterruptedException e) {
                    // Restore the interrupted status.
                    Thread.currentThread().interrupt();
                }
            }
            this.pendingSurface = null;
        }
    }

    /**
     * Validates that an audio codec is not part of the unsupported audio codecs.
     * <p>
     * If no audio codec definition is available (null) it's assumed that the audio track is usable.
     *
     * @param codec as retrieved from the format
     * @return true if it's a supported audio codec
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isSupportedAudioCodec(String codec) {
        boolean supported = true;
        // An unknown codec (null) is treated as supported.
        if (codec != null) {
            supported = !Codecs.UNSUPPORTED_AUDIO_CODECS.contains(codec);
        }
        return supported;
    }

    /**
     * Registers a DRM license manager, which will be closed when the player is released.
     *
     * @param licenseEndpoint the license manager to register
     */
    public void registerDrmSession(@NonNull DrmLicenseManager licenseEndpoint) {
        // Duplicates by equals() are skipped, so each manager is closed once in release().
        if (!drmLicenseManagers.contains(licenseEndpoint)) {
            this.drmLicenseManagers.add(licenseEndpoint);
        }
    }

    @NonNull
    BranovexLoadControl getLoadControl() {
        // Built on first use from the current buffer configuration; release() drops it.
        BranovexLoadControl control = loadControl.get();
        if (control == null) {
            control = new BranovexLoadControl(getBufferConfiguration());
            this.loadControl.set(control);
        }
        return control;
    }

    boolean isLiveEdgeLatencySet() {
        // -1 marks an unset latency.
        return getLiveConfiguration() != null && getLiveConfiguration().liveEdgeLatencyMs != -1;
    }

    /**
     * Replaces the base request modifier, which applies the configured parameters to requests
     *
     * @param config to work with
     */
    void setUpRequestModifier(@NonNull PlayerConfig config) {
        // Only one base modifier is registered at a time. Without removing the old one, the
        // previous config's headers and query parameters would be added too.
        if (baseRequestModifier != null) {
            removeRequestModifier(baseRequestModifier);
        }
        baseRequestModifier = new BaseRequestModifier(config);
        addRequestModifier(baseRequestModifier);
    }

    /**
     * Returns the live edge of the current timeline or <b>C.TIME_UNSET</b> if not applicable/available.
     *
     * @return the live edge in us. <b>C.TIME_UNSET</b> if not applicable/available
     */
    public long getLiveEdgeUs() {
        return getLiveEdgeUs(true);
    }

    /**
     * Returns the live edge of the current timeline or <b>C.TIME_UNSET</b> if not applicable/available.
     *
     * @param allowEstimation if true, the controller may return an estimated value in case the player doesn't know the value yet
     * @return the live edge in us. <b>C.TIME_UNSET</b> if not applicable/available
     */
    public long getLiveEdgeUs(boolean allowEstimation) {
        // Returns C.TIME_UNSET when no media source is built yet or the content is not live.
        if (mediaSource != null && isLive()) {
            return mediaSource.getLiveEdge(allowEstimation);
        }
        return C.TIME_UNSET;
    }

    /**
     * Registers a view for a component.
     * <p>
     * Some components may require a view (P.e. subtitles), while others can be bound automatically.
     *
     * @param id   the component id
     * @param view the view
     */
    public void setComponentView(@IdRes int id, View view) {
        this.componentViews.append(id, view);
        notifyVisualComponents();
    }

    /**
     * Removes a previously registered view
     *
     * @param id the component id for which the view should be removed
     */
    public void unsetComponentView(@IdRes int id) {
        this.componentViews.remove(id);
        notifyVisualComponents();
    }

    /**
     * Removes all previously configured component views
     */
    public void unsetComponentViews() {
        this.componentViews.clear();
        notifyVisualComponents();
    }

    /**
     * If available, scans for suitable component i.e subtitle view
     *
     * @param container ViewGroup to detect suitable components
     */
    public void scanComponentViews(@NonNull ViewGroup container) {
        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            if (component instanceof PlayerControllerPlugin.VisualComponent) {
                Collection<Pair<Integer, View>> views = ((PlayerControllerPlugin.VisualComponent) component).scanComponentViews(container);
                if (views != null) {
                    for (Pair<Integer, View> view : views) {
                        // put() replaces an existing view with the same id, so a later component
                        // wins.
                        this.componentViews.put(view.first, view.second);
                    }
                }
            }
        }
        notifyVisualComponents();
    }

    /**
     * Returns the view for the component with the given id.
     *
     * @param id the component id
     */
    @Nullable
    public View getComponentView(@IdRes int id) {
        return this.componentViews.get(id);
    }

    @SuppressWarnings("ConstantConditions")
    private void notifyVisualComponents() {
        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            if (component instanceof PlayerControllerPlugin.VisualComponent) {
                ((PlayerControllerPlugin.VisualComponent) component).onComponentViewsChanged(this);
            }
        }
    }

    // Callbacks

    private synchronized void onRenderers(@NonNull PlayerPlugin plugin, @NonNull List<TrackRendererPlugin.TrackRendererContainer> rendererContainers) {
        if (released) {
            // Race condition: Callback is already outdated
            Log.w(TAG, "Ignoring preparation of already disposed player!");
            return;
        }

        // Only the last video renderer in the list is passed to the video track selection.
        BaseRenderer videoRenderer = null;
        for (int i = 0; i < rendererContainers.size(); i++) {
            renderers.add(rendererContainers.get(i).renderer);
            // Track type 3 is text, 2 is video
            if (rendererContainers.get(i).renderer.getTrackType() == C.TRACK_TYPE_TEXT) {
                TrackRendererPlugin.TrackRendererContainer rendererContainer = rendererContainers.get(i);
                if (rendererContainer.renderer instanceof SubtitlesStyleObserver) {
                    // The renderer applies subtitle styles itself
                    this.subtitlesStyleObserver = (SubtitlesStyleObserver) rendererContainer.renderer;
                } else if (rendererContainer.viewId != null) {
                    // Falls back to a SubtitleView registered as a component view. If that view is
                    // missing or of another type, no observer is set and styles are only stored.
                    View componentView = getComponentView(rendererContainer.viewId);
                    if (componentView instanceof SubtitleView) {
                        subtitlesStyleObserver = new ExoSubtitlesStyleObserver((SubtitleView) componentView);
                    }
                }
            } else if (rendererContainers.get(i).renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                videoRenderer = rendererContainers.get(i).renderer;
            }
        }
        // Re-applies the stored style to the observer found above.
        setSubtitlesStyle(subtitlesStyle);
        PlayerConfig playerConfig = originalPlayerConfig.get();
        if (playerConfig != null) {
            VideoTrackSelection.Factory trackSelectionFactory =
                    new VideoTrackSelection.Factory(this, videoRenderer, bandwidthSampleSource, mainHandler, new BranovexBandwidthMeter.EventListener() {
                        @Override
                        public void onBandwidthSample(int elapsedMs, long bytes, long bitrate, long bitrateEstimate) {
                            // The latest estimate is kept for getBitrateEstimate().
                            bitrateBps = bitrateEstimate;
                            playerListeners.fireOnBandwidthSample(elapsedMs, bytes, bitrate, bitrateEstimate);
                        }
                    });
            ExtendedTrackSelector trackSelector = new ExtendedTrackSelector(trackSelectionFactory,
                    new ExtendedTrackSelector.ManifestProvider() {
                @Nullable
                @Override
                public Object getManifest() {
                    ExoPlayer player = PlayerController.this.player.get();
                    return player != null ? player.getCurrentManifest() : null;
                }

                @Override
                public int getCurrentPeriodIndex() {
                    ExoPlayer player = PlayerController.this.player.get();
                    return player != null ? player.getCurrentPeriodIndex() : -1;
                }
            }, new ExtendedTrackSelector.EventListener() {
                @Override
                public void onTrackSelectionChanged(@NonNull ExtendedTrackSelector.ModelSelection model) {
                    // Ad selections change neither the content model nor the selected tracks.
                    if (!model.isAd) {
                        firstTrackSelectionCompleted = true;
                        // Compared before migrating, because migration replaces playerModel.
                        boolean changed = !playerModel.equals(model.playerModel);
                        migrateFromPlayerModel(model.playerModel);
                        selectedVideoTrack = model.selectedVideoTrack;
                        selectedAudioTrack = model.selectedAudioTrack;
                        selectedSubtitleTrack = model.selectedSubtitleTrack;
                        if (changed) {
                            playerListeners.firePlayerModelChanged();
                        }
                    }
                }

                @Override
                public void onUnsupportedContent(int rendererType, int reason) {
                    playerListeners.fireError(FilterException.create(rendererType, reason, SdkConsts.filterReasonToString(reason)));
                }

                @Override
                public void onNoRendererFound(int type) {
                    playerListeners.fireError(new BranovexPlayerException(1,
                            9,
                            "No renderer found for content type: " + SdkConsts.mediaTypeToString(type),
                            null,
                            "FilterException"));
                }
            }, isTunnelingEnabled());
            // Stored before the setters below; setMaxVideoSizeFilter() reads the selector from the
            // reference.
            this.trackSelector.set(trackSelector);
            setDownloaderPreselectedTracks(trackSelector, playerConfig);
            setVideoHdEnabled(trackSelector, isHdPlaybackEnabled());
            setInitialVideoTrack(trackSelector, playerConfig);
            setVideoFilterForDefaultDisplay();
            setVideoCodecFilter(trackSelector, ((DefaultMediaCodecSelector) getMediaCodecSelector()), playerConfig);
            setAudioPreferredTrack(trackSelector, playerConfig);
            setSubtitlePreferredTrack(trackSelector, playerConfig);

            // The view prepares its surface before the player exists. The surface arrives through
            // setSurface(), which keeps it pending until the player is set.
            if (playerView != null) {
                playerView.prepareSurface();
            }

            // Setting the source to prepare the player
            ExoPlayer player = ExoPlayerFactory.newInstance(renderers.toArray(new Renderer[renderers.size()]),
                    trackSelector,
                    getLoadControl(), playerConfig.useStandaloneMediaClock);
            // The player is published before the media source is built and before
            // updateTrickplayMode(), both of which read it through the reference.
            this.player.set(player);
            this.mediaSource = createMediaSource(plugin);
            // Assigning the listener
            player.addListener(new ExoPlayerEventListener());
            // prepare() comes after the listener is added, so no initial state change is missed.
            player.prepare(mediaSource);
            // A surface set before the player existed is delivered now.
            if (pendingSurface != null) {
                setSurface(pendingSurface);
                pendingSurface = null;
            }
            updateTrickplayMode();
            // The start position is seeked without an analytics seek event. A position of 0 or
            // less starts from the default position.
            if (playerConfig.positionUs > 0) {
                setPosition(playerConfig.positionUs, false);
            }
            if (volume != 1) {
                setVolume(volume);
            }
            // Playback starts only after everything above is applied, when play() was called early
            // or the config asks for autoPlay.
            if (isPlayWhenReady()) {
                play();
            }
        }
    }

    protected MediaSource createMediaSource(@NonNull PlayerPlugin plugin) {
        // Ads wrap the content source only when the config carries an ad request.
        PlayerConfig config = originalPlayerConfig.get();
        MediaSource mediaSource = createContentMediaSource(config, plugin);
        return config.adRequest != null ? maybeCreateAdsMediaSource(mediaSource, config.adRequest) : mediaSource;
    }

    /**
     * Only sideloaded thumbnail tracks survive into the selector's new model; every other track
     * comes from that model.
     */
    private void migrateFromPlayerModel(@NonNull PlayerModel newModel) {
        // Migrate any known thumbnail data track to new model
        for (ThumbnailDataTrack thumbnailDataTrack : playerModel.getThumbnailDataTracks()) {
            if (thumbnailDataTrack.isSideloaded()) {
                newModel.addThumbnailTrack(thumbnailDataTrack);
            }
        }
        playerModel = newModel;
    }


    private void setDownloaderPreselectedTracks(@NonNull ExtendedTrackSelector selector, @NonNull PlayerConfig playerConfig) {
        // Tracks recorded by DownloadInfo for this content URL, if any, are handed to the selector
        // as preselection.
        DownloadInfo downloadInfo = DownloadInfo.load(playerConfig.contentUrl);
        selector.setPreselectedVideoQualities(downloadInfo.videoTracks);

        List<TrackIndexOverride> audioTracks = downloadInfo.getAudioTracks();
        // Content type 3 is mp4
        if (audioTracks != null && audioTracks.size() == 0 && playerConfig.contentType == 3) {
            // No audio tracks were specified, so no audio was downloaded, play mp4 with no audio.
            audioTracks = null;
        }
        selector.setPreselectedAudio(audioTracks);

        selector.setPreselectedSubtitle(downloadInfo.getSubtitleTracks());
        selector.setPreselectedSideloadedTracks(playerModel.getSideloadedSubtitleTracks());
    }

    private void setVideoHdEnabled(@NonNull ExtendedTrackSelector selector, boolean hdPlaybackEnabled) {
        selector.setVideoHdEnabled(hdPlaybackEnabled);
    }

    private void setInitialVideoTrack(@NonNull ExtendedTrackSelector selector, @NonNull PlayerConfig playerConfig) {
        selector.setInitialVideoTrackGroupIndex(playerConfig.videoTrackGroupIndex);
    }

    private void setVideoFilterForDefaultDisplay() {
        // The auto filter resolves to the physical display size
        this.setMaxVideoSizeFilter(videoSizeFilter.equals(SdkConsts.VIDEO_SIZE_FILTER_AUTO) ? Util.getPhysicalDisplaySize(context) : videoSizeFilter);
    }

    private void setVideoCodecFilter(@NonNull ExtendedTrackSelector selector, @NonNull DefaultMediaCodecSelector mediaCodecSelector, @NonNull PlayerConfig playerConfig) {
        // The codec selector and the track selector get the same filter, so decoder choice and
        // track choice agree.
        mediaCodecSelector.setVideoCodecFilter(playerConfig.videoCodecFilter);
        selector.setVideoCodecFilter(playerConfig.videoCodecFilter);
    }

    private void setAudioPreferredTrack(@NonNull ExtendedTrackSelector selector, @NonNull PlayerConfig playerConfig) {
        // Group index -2 means selection by language, -1 means unset
        if (playerConfig.audioTrackGroupIndex != -2) {
            if (playerConfig.audioTrackGroupIndex >= 0) {
                selector.setAudioTrackIndexOverride(new TrackIndexOverride(playerConfig.audioTrackGroupIndex, playerConfig.audioTrackIndex));
            } else if (playerConfig.audioTrackGroupIndex == -1) {
                selector.setAudioTrackIndexOverride(null);
            }
        } else {
            selector.setPreferredAudioLanguage(playerConfig.preferredAudioLanguage);
        }
    }

    private void setSubtitlePreferredTrack(@NonNull ExtendedTrackSelector selector, @NonNull PlayerConfig playerConfig) {
        // Group index -2 selects by language. Any other negative index disables subtitles, and so
        // does -2 without a preferred language.
        if (playerConfig.subtitlesTrackGroupIndex != -2) {
            if (playerConfig.subtitlesTrackGroupIndex >= 0) {
                selector.setSubtitleTrackIndexOverride(new TrackIndexOverride(playerConfig.subtitlesTrackGroupIndex, playerConfig.subtitlesTrackIndex));
            } else {
                selector.setSubtitleTrackIndexOverride(null);
            }
        } else {
            // Disables the subtitle track if no preference exists
            if (playerConfig.preferredTextLanguage != null) {
                selector.setPreferredSubtitleLanguage(playerConfig.preferredTextLanguage);
            } else {
                selector.setSubtitleTrackIndexOverride(null);
            }
        }
    }

    /**
     * Disabled renderers are given by their index in the renderer list. Disabling passes the
     * indices of every renderer of the track type. Enabling passes null instead of a list, and
     * each call hands the selector a complete value rather than a change for one type.
     */
    private void setRenderersEnabled(@NonNull ExtendedTrackSelector selector, @NonNull List<Renderer> renderers, int trackType, boolean enabled) {
        List<Integer> disabledIndices = null;
        if (!enabled) {
            disabledIndices = new ArrayList<>();
            for (int i = 0; i < renderers.size(); i++) {
                if (renderers.get(i).getTrackType() == trackType) {
                    disabledIndices.add(i);
                }
            }
        }
        selector.setOldModel(playerModel);
        selector.setDisabledRendererIndices(disabledIndices);
    }

    /**
     * Assigns a player view to this controller. Optional, but may be required if Android views (subtitles) and special offline DRMs are involved.
     *
     * @param playerView to use
     */
    public void setPlayerView(@Nullable IPlayerView playerView) {
        // The ad overlay moves only when an ad loader exists. It is added to the new view's root
        // unless it already has a parent, and removed from the old view when the view is cleared.
        if (this.adLoader.get() != null) {
            FrameLayout adUiView = adHelper.getUiView();
            if (playerView != null) {
                if (adUiView.getParent() == null) {
                    playerView.getRootView().addView(adUiView);
                }
            } else {
                if (this.playerView != null) {
                    this.playerView.getRootView().removeView(adUiView);
                }
            }
        }
        this.playerView = playerView;

    }

    @Nullable
    public IPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Transfers the state of all events listeners of this instance to another one.
     *
     * @param otherController other controller to move the listeners to
     */
    public void movePlayerListeners(@Nullable PlayerController otherController) {
        if (otherController == null) {
            return;
        }
        PlayerListeners from = getPlayerListeners();
        PlayerListeners to = otherController.getPlayerListeners();
        // Listeners are moved category by category; clear() at the end drops anything left.
        for (PlayerListener listener : from.getPlayerListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        for (StreamingEventListener listener : from.getStreamingEventListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        for (DrmEventListener listener : from.getDrmEventListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        for (MetadataListener listener : from.getMetadataListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        for (PlayerControllerListener listener : from.getPlayerControllerListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        for (AdInterface.Listener listener : from.getAdsListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        for (TrackSelectionListener listener : from.getTrackSelectionListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        for (FormatChangeListener listener : from.getFormatChangeListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        for (TransferListener listener : from.getTransferListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        for (BranovexBandwidthMeter.EventListener listener : from.getBandwidthListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        for (VideoRendererListener listener : from.getVideoRendererListeners()) {
            from.removeListener(listener);
            to.addListener(listener);
        }
        from.clear();
    }

    /**
     * Updates internal player event-listeners with video format changes and fires them with the public API.
     */
    void videoFormatChange(@NonNull Format newFormat, int reason, long positionUs) {
        Log.i(TAG, "Video format change triggered: " + SdkConsts.selectionReasonToString(reason) +
                ". New format:" + newFormat.codecs + " " + newFormat.width + "x" + newFormat.height + " " + newFormat.bitrate);
        // The model maps the format to a quality, which is passed to listeners and becomes
        // getVideoQuality().
        VideoTrackQuality quality = playerModel.videoTrackChanged(newFormat);
        playerListeners.fireVideoFormatChanged(newFormat, reason, positionUs, quality);
    }

    /**
     * Updates internal player event-listeners with audio format changes and fires them with the public API.
     */
    void audioFormatChange(@NonNull Format newFormat, int reason, long positionUs) {
        Log.i(TAG, "Audio format changed triggered: " + SdkConsts.selectionReasonToString(reason) +
                ". New format:" + newFormat.codecs + " " + newFormat.language + " " + newFormat.sampleRate + " " + newFormat.bitrate);
        playerListeners.fireAudioFormatChanged(newFormat, reason, positionUs);
    }

    /**
     * Updates internal player event-listeners with display changes and fires them with the public API.
     */
    void onDisplayInfoChanged(@NonNull DisplayInfo displayInfo) {
        Log.i(TAG, "Display information changed: " + displayInfo.toString());

        // Handles the security
        PlayerConfig playerConfig = originalPlayerConfig.get();
        if (!DisplayHelper.secondaryDisplayAllowed(displayInfo, getSecondaryDisplay(), playerConfig != null ? playerConfig.drmConfiguration : null)) {
            // Secondary display detected, and not allowed -> abort playback
            Log.w(TAG, "Secondary display not permitted");
            // State is saved only on the first disallowed event, and before release(), which
            // clears the config and would leave saveState() writing nothing.
            if (secondaryDisplayPlayerConfig == null) {
                Log.d(TAG, "Saving secondary display state");
                secondaryDisplayPlayerConfig = new Bundle();
                saveState(secondaryDisplayPlayerConfig);
            }
            if (playerView != null) {
                playerView.setVisible(false);
            }
            pause();
            release();
            playerListeners.fireDisplayChanged(displayInfo, false);
            playerListeners.fireError(new BranovexPlayerException(
                    2,
                    17,
                    "Secondary display not permitted",
                    null));
        } else {
            playerListeners.fireDisplayChanged(displayInfo, true);
            if (playerView != null) {
                playerView.setVisible(true);
            }
            // Now we try to restore the saved state
            if (secondaryDisplayPlayerConfig != null) {
                try {
                    Log.i(TAG, "Display state changed, resuming playback");
                    // The saved bundle is cleared only after open() succeeds, so a failed resume
                    // is tried again on the next allowed display change.
                    open(secondaryDisplayPlayerConfig);
                    secondaryDisplayPlayerConfig = null;
                } catch (Exception e) {
                    Log.e(TAG, "Error while resuming playback: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Fetches a fresh license
     *
     * @param formatDrmInitData1 the first DRM init data
     * @param formatDrmInitData2 the second DRM init data
     * @throws BranovexPlayerException if something went wrong
     */
    void fetchLicenses(@Nullable DrmInitData formatDrmInitData1, @Nullable DrmInitData formatDrmInitData2) throws BranovexPlayerException {
        // At least one init data is required. Managers load in registration order, and the first
        // failure stops the loop and is wrapped.
        if (formatDrmInitData1 == null && formatDrmInitData2 == null) {
            throw new BranovexPlayerException(2, 19, "No DRM init data found!", null);
        }
        for (DrmLicenseManager licenseManager : drmLicenseManagers) {
            try {
                licenseManager.load(formatDrmInitData1, formatDrmInitData2);
            } catch (Exception e) {
                throw new BranovexPlayerException(2, 19, "Error while fetching licenses: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Removes a stored license
     *
     * @throws BranovexPlayerException if something went wrong
     */
    void removeLicense() throws BranovexPlayerException {
        // Managers are processed in registration order; the first failure stops the loop.
        for (DrmLicenseManager licenseManager : drmLicenseManagers) {
            try {
                licenseManager.remove();
            } catch (Exception e) {
                throw new BranovexPlayerException(2, 19, "Error while removing licenses: " + e.getMessage(), e);
            }
        }
    }

    private void loadSideloadedSubtitles(@NonNull PlayerConfig playerConfig) {

        // Tracks from the config come first, then subtitles recorded for a downloaded copy of this
        // URL. All are marked sideloaded.
        for (SideloadedTrack track : playerConfig.sideloadedTracks) {
            if (track.trackType == SideloadedTrack.Type.SUBTITLE) {
                this.addSubtitleTrack(track.url, track.mimeType, track.language, track.label);
            }
        }
        DownloadInfo downloadInfo = DownloadInfo.load(playerConfig.contentUrl);
        List<Track> sideLoaded = downloadInfo.getSideloadedTracks();
        if (sideLoaded != null) {
            // Only support subtitles for side-loading atm.
            for (Track track : sideLoaded) {
                if (track instanceof SubtitleTrack) {
                    addSubtitleTrack((SubtitleTrack) track);
                }
            }
        }
    }

    @NonNull
    private List<MediaSource> getSideloadedSubtitleMediaSources(@NonNull List<SubtitleTrack> subTracks) {
        List<MediaSource> result = new ArrayList<>();
        for (SubtitleTrack st : subTracks) {
            // Each subtitle becomes one single-sample source with unknown duration, its URL and
            // name carried as TextTrackMetadata. Content type 1 makes BaseRequestModifier apply
            // the segment headers and query parameters.
            Format textFormat = Format.createTextSampleFormat(st.getId(),
                    st.getMimeType(),
                    null,
                    Format.NO_VALUE,
                    0,
                    st.getLanguage(), Format.NO_VALUE, null)
                    .copyWithMetadata(new Metadata(new TextTrackMetadata(st.getUrl(), st.getName())));
            MediaSource mediaSource = new SingleSampleMediaSource(Uri.parse(st.getUrl()),
                    getModifierDataSourceFactory(1),
                    textFormat,
                    C.TIME_UNSET);
            result.add(mediaSource);
        }
        return result;
    }

    private void saveSideloadedSubtitleTracks(@NonNull Bundle out, @NonNull List<SubtitleTrack> subTracks) {
        // Nothing is written for an empty list.
        if (subTracks.size() > 0) {
            ArrayList<Bundle> subsList = new ArrayList<>();
            for (SubtitleTrack st : subTracks) {
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_SUBTITLE_URL", st.getUrl());
                bundle.putString("INTENT_SUBTITLE_MIME_TYPE", st.getMimeType());
                bundle.putString("INTENT_SUBTITLE_LANGUAGE", st.getLanguage());
                bundle.putString("INTENT_SUBTITLE_NAME", st.getName());
                subsList.add(bundle);
            }
            out.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST", subsList);
        }
    }

    @Nullable
    private VideoTrack findTrickModeVideoTrack(int originalGroupIndex) {
        VideoTrack trickPlayTrack = null;
        {
            for (int i = 0; i < playerModel.getVideoTracks().size() && trickPlayTrack == null; i++) {
                VideoTrack track = playerModel.getVideoTracks().get(i);
                if (track.isTrickModeTrack(originalGroupIndex)) {
                    trickPlayTrack = track;
                }
            }
        }
        return trickPlayTrack;
    }

    /**
     * Creates a media-source providing the content stream. In case sideloaded subtitles exist, it will be a {@link MergingMediaSource}, optionally wrapped in a {@link ClippingMediaSource}.
     *
     * @return the media-source for the player to consume.
     */
    @NonNull
    protected MediaSource createContentMediaSource(@NonNull PlayerConfig go, @NonNull PlayerPlugin plugin) {
        MediaSource mediaSource = plugin.createMediaSource(go.contentUrl, PlayerController.this);
        List<MediaSource> sideload = getSideloadedSubtitleMediaSources(playerModel.getSideloadedSubtitleTracks());
        if (!sideload.isEmpty()) {
            // The content source goes first in the merge; MergingMediaSource takes its timeline
            // from the first source.
            sideload.add(0, mediaSource);
            mediaSource = new MergingMediaSource(sideload.toArray(new MediaSource[sideload.size()]));
        }
        if (go.clippingStartUs != C.TIME_UNSET || go.clippingEndUs != C.TIME_UNSET) {
            // An unset start clips from 0. An unset end becomes Long.MIN_VALUE, which
            // ClippingMediaSource takes as the end of the source. Clipping wraps the merged
            // source, so sideloaded subtitles are clipped too.
            long clippingStartUs = go.clippingStartUs == C.TIME_UNSET ? 0 : go.clippingStartUs;
            long clippingEndUs = go.clippingEndUs == C.TIME_UNSET ? Long.MIN_VALUE : go.clippingEndUs;
            Log.d(TAG, "Applying ClippingMediaSource, from " + clippingStartUs + " until " + clippingEndUs);
            mediaSource = new ClippingMediaSource(mediaSource, clippingStartUs, clippingEndUs);
        }
        return mediaSource;
    }

    /**
     * Creates an ad MediaSource for the provided content MediaSource.
     */
    @NonNull
    private MediaSource maybeCreateAdsMediaSource(@NonNull MediaSource contentMediaSource, @NonNull AdRequest adRequest) {
        AdLoader adLoader = this.adLoader.get();
        // The first provider that returns a loader wins. The loader is kept for later calls and
        // cleared in release().
        if (adLoader == null) {
            for (int i = 0; i < Adverts.getProviders().size() && adLoader == null; i++) {
                AdProvider provider = Adverts.getProviders().get(i);
                adLoader = provider.createAdLoader(adRequest);
            }
            this.adLoader.set(adLoader);
        }
        if (adLoader == null) {
            // No ad loader found -> no ad media source
            return contentMediaSource;
        }
        // The ad overlay is created and added to the view only once.
        if (adUiView == null) {
            adUiView = adHelper.getUiView();
            if (this.playerView != null) {
                this.playerView.getRootView().addView(adUiView);
            }
        }
        return new AdsMediaSource(contentMediaSource, getDataSourceFactory(), adLoader, adUiView);
    }

    /**
     * Returns the first matching player plugin or null if no suitable player was found.
     *
     * @param playerConfig to use
     */
    @Nullable
    protected PlayerPlugin getPlayerPlugin(@NonNull PlayerConfig playerConfig) {
        // Plugins are asked in registration order; the first that supports the content type and
        // DRM wins.
        for (PlayerPlugin plugin : PlayerSDK.getPlayerPlugins()) {
            if (plugin.isFormatSupported(playerConfig.contentType, playerConfig.drmConfiguration)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Prepares the player asynchronously with the first matching player plugin.
     */
    @SuppressLint("WrongConstant")
    protected void preparePlayer() {
        if (player.get() != null) {
            // User error: Can't be prepared twice!
            return;
        }
        PlayerConfig playerConfig = originalPlayerConfig.get();
        if (playerConfig == null) {
            // User error: No playback is available
            Log.w(TAG, "No playback state available, unable to prepare player!");
            return;
        }
        Log.d(TAG, "Initializing player backend for: " + playerConfig.contentUrl);
        Log.d(TAG, "" + getBufferConfiguration());
        Log.d(TAG, "" + getLiveConfiguration());
        PlayerPlugin plugin = getPlayerPlugin(playerConfig);
        if (plugin != null) {
            // Cleared before the async loader starts, so its callback is accepted.
            released = false;
            // Init analytics if desired
            if (analyticsSessionType == 0) {
                // With type 1 the session starts on the first play() instead.
                maybeStartAnalyticsSessions();
            }
            // Init renderers
            new AsyncPlayerLoader(plugin).execute();
        } else {
            // No player found, giving up!
            this.onPlayerException(new BranovexPlayerException(2, 11, "No playback plugin is found", null));
        }
    }

    private void maybeStartAnalyticsSessions() {
        // Without metadata no session starts, even when a session is set.
        AnalyticsMetaData metaData = getAnalyticsMetaData();
        AnalyticsSession analyticsSession = this.analyticsSession.get();
        if (metaData != null && analyticsSession != null) {
            analyticsSession.start(this, metaData);
        } else if (analyticsSession != null) {
            // No meta-data -> no analytics session
            Log.w(TAG, "Analytics plugin registered, but not meta-data specified! Unable to initialize Analytics session!");
            Crashlog.log(TAG, "Analytics plugin registered, but not meta-data specified! Unable to initialize Analytics session!");
        }
    }

    /**
     * Same-state requests are no-ops. A transition that isValidPlayerStateTransition() rejects is
     * only logged: playerState keeps its value and no listener is told. The "requested" hook runs
     * while the old state is still set, the "completed" hook after the update.
     */
    private void maybeChangePlayerState(@NonNull State newState) {
        if (this.playerState == newState) {
            // No new transition
            return;
        }
        if (!isValidPlayerStateTransition(this.playerState, newState)) {
            // Wrong transition, can't be handled normally
            Log.w(TAG, "Invalid playback state transition. Last: " + this.playerState + " New: " + newState);
            return;
        }
        onPlayerStateChangeRequested(this.playerState, newState);
        Log.d(TAG, "Playback state changed. Last: " + this.playerState + " New: " + newState);
        this.playerState = newState;
        onPlayerStateChangeCompleted(newState);
    }

    /**
     * Allowed moves: Idle only to Preparing; Preparing to Idle, Buffering, Pausing or Finished;
     * every other state to any state except Preparing. Preparing is therefore only reached from
     * Idle, through a new open().
     */
    private boolean isValidPlayerStateTransition(@NonNull State start, @NonNull State newState) {
        boolean result = false;
        switch (start) {
            case Idle:
                result = newState == State.Preparing;
                break;
            case Preparing:
                result = newState == State.Idle || newState == State.Buffering || newState == State.Pausing || newState == State.Finished;
                break;
            case Buffering:
                result = newState == State.Idle || newState == State.Pausing || newState == State.Playing || newState == State.Finished;
                break;
            case Pausing:
                result = newState == State.Idle || newState == State.Buffering || newState == State.Playing || newState == State.Finished;
                break;
            case Playing:
                result = newState == State.Idle || newState == State.Buffering || newState == State.Pausing || newState == State.Finished;
                break;
            case Finished:
                result = newState == State.Idle || newState == State.Buffering || newState == State.Pausing || newState == State.Playing;
                break;
        }
        return result;
    }

    private void onPlayerStateChangeRequested(@NonNull State oldState, @NonNull State newState) {
        // The view loader runs once per open, on the first step from Preparing to Buffering.
        if (oldState == State.Preparing && newState == State.Buffering) {
            PlayerConfig go = originalPlayerConfig.get();
            if (go != null) {
                new ViewLoader(this, go).start();
                Log.d(TAG, "View loader started");
            } else {
                Log.e(TAG, "Cannot start view loader with invalid playback state");
            }
        }
        maybeReportContentPosition(newState);
        AnalyticsSession analyticsSession = this.analyticsSession.get();
        // A pending analytics seek ends when the player settles in Playing or Pausing.
        if ((newState == State.Playing || newState == State.Pausing) && analyticsSeekRequested) {
            if (analyticsSession != null) {
                analyticsSeekRequested = false;
                analyticsSession.seekEnd();
            }
        }
    }

    private void onPlayerStateChangeCompleted(@NonNull State state) {
        playerListeners.fireStateChanged(state);
        // Runs after listeners are told about Finished, so a looping restart follows that event.
        checkLoopingAfterStateChange(state);
        Crashlog.set("CL-Playback-State", state.toString());
    }

    private void maybeReportContentPosition(@NonNull State playerState) {
        // Positions here are content positions in ms, unlike the public getters in us. In Playing,
        // the action reposts itself every 1,000 ms and stops once the state is no longer Playing;
        // release() removes a pending run.
        ExoPlayer player = this.player.get();
        switch (playerState) {
            case Pausing:
            case Finished:
                playerListeners.firePlaybackPositionChanged(player != null ? player.getContentPosition() : 0);
                break;
            case Playing:
                playerListeners.firePlaybackPositionChanged(player != null ? player.getContentPosition() : 0);
                mainHandler.postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
                break;
        }
    }

    public long getBitrateEstimate() {
        return bitrateBps;
    }

    private void checkLoopingAfterStateChange(State state) {
        // Restarts at 0 without an analytics seek. Play-when-ready is unchanged, so playback goes
        // on if it was on.
        if (state == State.Finished && isLoopingEnabled()) {
            setPosition(0, false);
        }
    }

    @NonNull
    private static State translateExoPlayerState(int exoPlayerState, boolean playWhenReady) {
        // READY splits by play-when-ready into Playing or Pausing; unknown values map to Idle.
        switch (exoPlayerState) {
            case ExoPlayer.STATE_BUFFERING:
                return State.Buffering;
            case ExoPlayer.STATE_IDLE:
                return State.Idle;
            case ExoPlayer.STATE_ENDED:
                return State.Finished;
            case ExoPlayer.STATE_READY:
                return playWhenReady ? State.Playing : State.Pausing;
            default:
                Log.e(TAG, "Unknown ExoPlayer state: " + exoPlayerState);
                return State.Idle;
        }
    }

    private void maybeDoLiveCatchup() {
        // Polling ends only when the player is gone or catch-up is off. Otherwise the method
        // reposts itself every 500 ms, even while not Playing.
        ExoPlayer player = this.player.get();
        if (player == null) {
            return;
        }
        CatchupConfiguration configuration = getLiveConfiguration().catchupConfiguration;
        //No live catch-up for vod/ not configured
        if (configuration.type == CatchupConfiguration.Type.NONE) {
            return;
        }
        if (getPlayerState() == State.Playing) {
            long playerPos = player.getCurrentPosition();
            long bufferedPos = getPreBufferTime() / 1000;
            // The buffered lead in ms. Example: position 60,000 ms and buffered 75,000 ms give
            // 15,000 ms.
            long diff = bufferedPos - playerPos;
            if (configuration.type == CatchupConfiguration.Type.SEEK) {
                // SEEK mode jumps to the live edge once the lead exceeds the upper threshold.
                if (diff > 0 && diff > configuration.upperTimeThresholdMs) {
                    Log.i(TAG, "Performing live edge catchup: Seeking");
                    long liveEdge = getLiveEdgeUs();
                    setPositionInPeriod(liveEdge);
                }
            } else if (configuration.type == CatchupConfiguration.Type.SPEED) {
                if (playbackSpeed != 1) {
                    // ignore if external playback speed set
                    catchupSpeed = 1;
                } else if (diff > 0) {
                    // Example: upper 10,000 ms and lower 2,000 ms. A lead of 15,000 ms switches to
                    // speedCoefficient, and the raised speed holds until the lead falls to 2,000
                    // ms. The gap between thresholds stops it from toggling on every poll.
                    if (diff > configuration.upperTimeThresholdMs && catchupSpeed == 1) {
                        catchupSpeed = configuration.speedCoefficient;
                        player.setPlaybackParameters(new PlaybackParameters(catchupSpeed, 1));
                        Log.i(TAG, "Performing live edge catchup: Speedup");
                    } else if (diff <= configuration.lowerTimeThresholdMs && catchupSpeed != 1) {
                        catchupSpeed = 1;
                        player.setPlaybackParameters(new PlaybackParameters(catchupSpeed, 1));
                        Log.i(TAG, "Speedup completed");
                    }
                } else {
                    // A negative lead, meaning the position passed the buffered end, also ends the
                    // speedup.
                    if (diff < 0 && catchupSpeed != 1) {
                        catchupSpeed = 1;
                        player.setPlaybackParameters(new PlaybackParameters(catchupSpeed, 1));
                        Log.i(TAG, "Speedup completed");
                    }
                }
            }
        }
        catchupActionPosted = true;
        getMainHandler().postDelayed(catchupLiveEdgeAction, CATCHUP_POLLING_DELAY_MS);
    }

    private void setPlaybackSpeed(float speed) {
        // Only stores the value reported by getSpeed(); the player's parameters are set by the
        // delegates.
        if (playbackSpeed != speed) {
            Log.d(TAG, "Setting playback speed: " + speed);
            playbackSpeed = speed;
        }
    }

    private void restoreTracksBeforeSpeedChange(boolean video, boolean audio) {
        // Video restores the saved track override; audio re-enables the audio renderers disabled
        // during trickplay. Each saved track is cleared once restored.
        ExtendedTrackSelector selector = trackSelector.get();
        if (selector == null) {
            return;
        }
        if (video && selectedVideoTrackBeforeSpeedChange != null) {
            selector.setOldModel(playerModel);
            selector.setVideoTrackOverride(selectedVideoTrackBeforeSpeedChange);
            selectedVideoTrackBeforeSpeedChange = null;
        }
        if (audio && selectedAudioTrackBeforeSpeedChange != null) {
            // Re-enable the audio renderers (track type 1)
            setRenderersEnabled(selector, renderers, C.TRACK_TYPE_AUDIO, true);
            selectedAudioTrackBeforeSpeedChange = null;
        }
    }

    private final class ExoPlayerEventListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int exoPlayerState) {
            adHelper.maybeChangeAdsState(exoPlayerState, playWhenReady);
            ExoPlayer player = PlayerController.this.player.get();
            if (player != null) {
                // An ended ad does not mean the content is over: a post-roll, or a preroll that
                // ends before the content is ready, still needs the content to finish. State
                // updates to listeners are held back until that happens.
                if (player.isPlayingAd() && exoPlayerState == Player.STATE_ENDED) {
                    // Handle end states of ads & preroll ads, 2 cases: before seek ready and after seek ready
                    waitingForContentFinished = true;
                    seekToEndRequested = false;
                }
                // The post-roll case. The first pass seeks to one millisecond before the content
                // end, so the remaining ad plays and the content then ends. seekToEndRequested
                // keeps each later state callback from seeking again.
                if (waitingForContentFinished && !player.isPlayingAd()) {
                    // Handles post roll ads
                    if (!seekToEndRequested) {
                        // Fast-forward to the end of the content
                        player.seekTo(player.getContentDuration() - 1);
                        seekToEndRequested = true;
                    }
                    // Only ENDED or IDLE end the wait. The translated state is then reported in
                    // this same call.
                    if (exoPlayerState == Player.STATE_ENDED || exoPlayerState == Player.STATE_IDLE) {
                        waitingForContentFinished = false;
                    }
                }
            }
            // While waiting, the buffering and ready states caused by the jump to the end are not
            // passed on. Listeners therefore never see the skipped content as playing.
            if (!waitingForContentFinished) {
                maybeChangePlayerState(translateExoPlayerState(exoPlayerState, playWhenReady));
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeLine, Object manifest, int reason) {
            ExoPlayer player = PlayerController.this.player.get();
            // Duration and seek range are sent again on every timeline change, for example when a
            // live window moves.
            if (player != null && !timeLine.isEmpty()) {
                Timeline.Window window = new Timeline.Window();
                long duration = timeLine.getWindow(player.getCurrentWindowIndex(), window).getDurationUs();
                if (duration >= 0) {
                    playerListeners.fireDurationChanged(duration);
                }
                playerListeners.fireSeekRangeChanged(0, window.getDurationMs());
                // The flag keeps it to one catch-up loop per session; release() resets it.
                if (isLive() && getLiveConfiguration().catchupConfiguration.type != CatchupConfiguration.Type.NONE && !catchupActionPosted) {
                    Log.i(TAG, "Start watching for catchup");
                    catchupActionPosted = true;
                    mainHandler.postDelayed(catchupLiveEdgeAction, CATCHUP_POLLING_DELAY_MS);
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Throwable throwable = e.getCause();
            // A stored error from a DRM session manager takes the place of the ExoPlayer cause, so
            // license failures are classified by their own exception. The first manager holding an
            // error wins.
            if (drmLicenseManagers.size() > 0) {
                for (DrmLicenseManager licenseManager : drmLicenseManagers) {
                    if (licenseManager != null && licenseManager instanceof BranovexDrmSessionManager) {
                        Throwable drmThrowable = ((BranovexDrmSessionManager) licenseManager).getError();
                        if (drmThrowable != null) {
                            throwable = drmThrowable;
                            break;
                        }
                    }
                }
            }
            // The checks run in a fixed order, and each one walks the whole cause chain. The first
            // type listed that appears anywhere in the chain decides the report, so a
            // ParserException deeper in the chain still beats a DRM exception.
            if (throwable != null) {
                ParserException parserException = instanceOf(throwable, ParserException.class);
                if (parserException != null) {
                    onPlayerException(parserException, throwable);
                    return;
                }

                DrmTodayException drmTodayException = instanceOf(throwable, DrmTodayException.class);
                if (drmTodayException != null) {
                    onPlayerException(drmTodayException, throwable);
                    return;
                }

                DrmSession.DrmSessionException drmSessionException = instanceOf(throwable, DrmSession.DrmSessionException.class);
                if (drmSessionException != null) {
                    onPlayerException(drmSessionException, throwable);
                    return;
                }

                KeysExpiredException expiredException = instanceOf(throwable, KeysExpiredException.class);
                if (expiredException != null) {
                    onPlayerException(expiredException, throwable);
                    return;
                }

                ManifestFallbackException fallbackException = instanceOf(throwable, ManifestFallbackException.class);
                if (fallbackException != null) {
                    onPlayerException(fallbackException, throwable);
                    return;
                }

                BehindLiveWindowException behindLiveWindowException = instanceOf(throwable, BehindLiveWindowException.class);
                if (behindLiveWindowException != null) {
                    onPlayerException(behindLiveWindowException, throwable);
                    return;
                }

                HttpDataSource.InvalidResponseCodeException responseCodeException = instanceOf(throwable, HttpDataSource.InvalidResponseCodeException.class);
                if (responseCodeException != null) {
                    onPlayerException(responseCodeException, throwable);
                    return;
                }

                MediaCodec.CryptoException cryptoException = instanceOf(throwable, MediaCodec.CryptoException.class);
                if (cryptoException != null) {
                    onPlayerException(cryptoException, throwable);
                    return;
                }

                // Only the top-level message is compared, not the messages of the causes.
                if ("License Expired".equals(throwable.getMessage())) {
                    PlayerController.this.onPlayerException(new BranovexPlayerException(2, 18, "The current license key expired", throwable));
                    return;
                }
            }
            // unknown errors fall through to generic case
            PlayerController.this.onPlayerException(new BranovexPlayerException(2, 11, "An error occurred during playback", e));

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            adHelper.maybeChangeAdsState(reason);
        }

        @Override
        public void onSeekProcessed() {
            AnalyticsSession analyticsSession = PlayerController.this.analyticsSession.get();
            if (analyticsSession != null) {
                analyticsSession.seekProcessed();
            }
        }

        @Override
        public void onFullyBuffered() {
            playerListeners.fireOnFullyBuffered();
        }
    }

    @Nullable
    private <T> T instanceOf(@Nullable Throwable throwable, @NonNull Class<T> clazz) {
        // Walks the cause chain starting at the given throwable; returns null when nothing
        // matches.
        while (throwable != null) {
            if (clazz.isInstance(throwable)) {
                return clazz.cast(throwable);
            }
            throwable = throwable.getCause();
        }
        return null;
    }

    private void onPlayerException(@NonNull com.google.android.exoplayer2.drm.DrmSession.DrmSessionException dse, @NonNull Throwable throwable) {
        // Expired keys inside a DRM session failure are reported as expiry rather than as an
        // acquisition failure. That branch also releases the player.
        KeysExpiredException e = instanceOf(dse.getCause(), KeysExpiredException.class);
        if (e != null) {
            onPlayerException(e, e);
            // Error handled in KeysExpiredException case.
        } else {
            playerListeners.fireError(new BranovexPlayerException(2, 25, "An error occurred during license acquisition", throwable));
            release();
        }
    }

    private void onPlayerException(@NonNull com.google.android.exoplayer2.ParserException parserException, @NonNull Throwable throwable) {
        playerListeners.fireError(new BranovexPlayerException(2, 30, "An error occurred while parsing the Manifest", throwable));
        release();
    }

    private void onPlayerException(@NonNull DrmTodayException e, @NonNull Throwable throwable) {
        playerListeners.fireError(new BranovexPlayerException(2, 15, "An error occurred during license acquisition", throwable));
        release();
    }

    private void onPlayerException(@NonNull KeysExpiredException e, @NonNull Throwable throwable) {
        playerListeners.fireError(new BranovexPlayerException(2, 18, "The current license key expired", throwable));
        release();
    }

    private void onPlayerException(@NonNull BehindLiveWindowException behindLiveWindowException, @NonNull Throwable throwable) {
        // The cause of the exception is attached, not the exception itself.
        playerListeners.fireError(new BranovexPlayerException(2, 22, "Playback position behind live window", behindLiveWindowException.getCause()));
        release();
    }

    private void onPlayerException(@NonNull HttpDataSource.InvalidResponseCodeException invalidResponseCodeException, @NonNull Throwable throwable) {
        // Wrapped in a DownloadException with code -1; the response code stays inside the wrapped
        // exception.
        DownloadException downloadException = new DownloadException(-1, invalidResponseCodeException);
        playerListeners.fireError(new BranovexPlayerException(2, 16, "Download error: ", downloadException));
        release();
    }

    private void onPlayerException(@NonNull MediaCodec.CryptoException cryptoException, @NonNull Throwable throwable) {
        // The decoder's crypto error code is appended to the message.
        playerListeners.fireError(new BranovexPlayerException(2, 6, "Error decrypting video data", cryptoException, cryptoException.getMessage() + " " + cryptoException.getErrorCode()));
        release();
    }

    private void onPlayerException(@NonNull ManifestFallbackException e, @NonNull Throwable throwable) {
        PlayerConfig nextPlayerConfig = null;
        // Only parsing and restarting failures can be retried, and only with a known manifest URL
        // and a source selector set. Every other case falls through to the error branch.
        if ((e.type == ManifestFallbackException.Type.Parsing || e.type == ManifestFallbackException.Type.Restarting) && e.manifestUrl != null && sourceSelector != null) {
            // getPlayerConfig() is read here, before release() below clears the stored config.
            // After release() it would return null. The selector returns the config to restart
            // with, or null to give up.
            nextPlayerConfig = sourceSelector.onRestart(e.manifestUrl, getPlayerConfig());
        }
        if (nextPlayerConfig != null) {
            Log.w(TAG, "Trying to recover by restarting the playback with manifest: " + e.manifestUrl);
            // This carries over the position, volume, manual quality and audio and subtitle
            // languages from the running session. It also reads controller state, so it must stay
            // ahead of release().
            nextPlayerConfig = maybeUpdateFallbackPlayerConfig(nextPlayerConfig);
            // The old player has to be released first, because preparePlayer() does nothing while
            // a player instance still exists.
            release();
            open(nextPlayerConfig);
        } else {
            playerListeners.fireError(new BranovexPlayerException(2, 7, e.getMessage(), e, e.getMessage()));
            release();
        }
    }

    private void onPlayerException(@NonNull BranovexPlayerException e) {
        playerListeners.fireError(e);
        release();
    }

    @NonNull
    private PlayerConfig maybeUpdateFallbackPlayerConfig(@NonNull PlayerConfig config) {
        // The selector's config is returned unchanged when nothing is open.
        PlayerConfig currentConfig = getPlayerConfig();
        if (currentConfig == null) {
            Log.e(TAG, "Can't apply current playback settings");
            return config;
        }
        PlayerConfig.Builder builder = new PlayerConfig.Builder(config);
        builder.positionUs(currentConfig.positionUs);
        builder.volume(currentConfig.volume);
        // -2 is the manual quality mode
        if (getVideoQualityMode() == -2) {
            VideoTrackQuality quality = getVideoQuality();
            if (quality != null) {
                builder.abrConfiguration(getAbrConfiguration().update().manualSelection(quality.getFormat()).get());
            }
        }
        // Languages are carried over, not track indices.
        String language = selectedAudioTrack != null ? selectedAudioTrack.getLanguage() : null;
        if (language != null) {
            builder.preferredAudioLanguage(language);
        }
        String text = selectedSubtitleTrack != null ? selectedSubtitleTrack.getLanguage() : null;
        if (text != null) {
            builder.preferredTextLanguage(text);
        }
        return builder.get();
    }

    /**
     * Waits until the pipeline is ready.
     *
     * @return true, if successful, otherwise false.
     */
    public boolean waitForMessages() {
        ExoPlayer player = this.player.get();
        // Returns false without a player or renderers. Otherwise it sends a message of type 10000
        // to each renderer and blocks until each is delivered. An interrupt is logged, the loop
        // continues, and the result is still true.
        if (player != null && renderers.size() > 0) {
            for (Renderer renderer : renderers) {
                PlayerMessage message = player.createMessage(renderer);
                try {
                    message.setType(10000).send().blockUntilDelivered();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted while waiting for messages to be delivered");
                }
            }
            return true;
        }
        return false;
    }

    int requiredConcurrentSessions() {
        return 1;
    }

    /**
     * Defines an internal state of the current playback.
     */
    public enum State {
        /**
         * The initial or final state.
         */
        Idle,
        /**
         * The player is getting ready for the playback (loading manifests, dash/hls/ss/mp4 parsers, initializing decoders, etc.).
         */
        Preparing,
        /**
         * The player is loading data and can not play yet.
         */
        Buffering,
        /**
         * The player is ready to play, but currently not producing any sound and video output (a call to {@link #play()} is needed).
         */
        Pausing,
        /**
         * The player is currently producing sound and video output.
         */
        Playing,
        /**
         * The content has been played completely.
         */
        Finished
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackType {
    }

    /**
     * Registers the playback view with the license service and reports license errors.
     */
    private final class ViewLoader extends Thread {
        @Nullable
        private final String assetId;
        @Nullable
        private final String sessionId;
        @NonNull
        private final String userId;
        private final boolean live;
        private final int contentType;
        @NonNull
        private final PlayerController controller;
        @Nullable
        private final DrmConfiguration drmConfiguration;

        private ViewLoader(@NonNull PlayerController controller, @NonNull PlayerConfig playerConfig) {
            // For other DRM configurations, or none, the user, asset and session IDs are empty
            // strings.
            DrmConfiguration drmConfiguration = playerConfig.drmConfiguration;
            String drmUserId;
            if (drmConfiguration instanceof DrmTodayConfiguration) {
                DrmTodayConfiguration drmTodayConfiguration = (DrmTodayConfiguration) drmConfiguration;
                drmUserId = drmTodayConfiguration.userId;
                assetId = drmTodayConfiguration.assetId;
                sessionId = drmTodayConfiguration.sessionId;
            } else {
                drmUserId = "";
                assetId = "";
                sessionId = "";
            }
            // The config's user ID wins when it is non-empty.
            this.userId = playerConfig.userID != null && playerConfig.userID.length() > 0 ? playerConfig.userID : drmUserId;
            // Computed at construction: an unknown duration (-1) or 0 counts as live.
            this.live = controller.getDuration() <= 0L;
            this.contentType = playerConfig.contentType;
            this.controller = controller;
            this.drmConfiguration = drmConfiguration;
        }

        @Override
        public void run() {
            LicenseLoader licenseLoader = PlayerSDK.licenseLoader;
            // Without a license loader the controller is stopped through postErrorAndDestroy().
            if (licenseLoader == null) {
                postErrorAndDestroy(23, "Unable to access License Loader (PlayerSDK.licenseLoader is null)");
                return;
            }
            int responseCode = 0;
            byte[] licenseData = new byte[0];
            try {
                licenseData = licenseLoader.getLicenseData();
            } catch (Exception e) {
                Log.e(TAG, "Failed to load license data: " + e.getMessage(), e);
                postErrorAndDestroy(23, "Failed to load license data: " + e.getMessage());
            }
            String response = null;
            HttpURLConnection connection = null;
            InputStream stream = null;
            try {
                ContentResolver contentResolver = PlayerController.this.context.getContentResolver();
                if (contentResolver == null) {
                    Log.w(TAG, "Skipping registration, no content resolver");
                    return;
                }
                Set<String> pluginIds = new TreeSet<>();
                for (Plugin plugin : PlayerSDK.getPlugins()) {
                    if (plugin.getId() != null) {
                        pluginIds.add(plugin.getId().replaceAll(" ", "_").toLowerCase());
                    }
                }
                String plugins = StringUtils.join(pluginIds, " ");
                // Tag the network traffic of this thread if no tag is set yet
                if (TrafficStats.getThreadStatsTag() < 0) {
                    long threadId = Thread.currentThread().getId();
                    // Thread IDs that do not fit an int are left untagged.
                    if (threadId < Integer.MAX_VALUE) {
                        TrafficStats.setThreadStatsTag((int) threadId);
                    }
                }
                String deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
                connection = (HttpURLConnection) new URL(ServerSettings.url(PlayerController.this.context, R.string.api_player_registration) + "r/register/").openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("CL-KEY", new String(licenseData));
                connection.setRequestProperty("CL-SDK-VERSION", PlayerSDK.getVersion());
                connection.setRequestProperty("CL-USER-ID", userId);
                connection.setRequestProperty("CL-ASSET-ID", assetId);
                connection.setRequestProperty("CL-SESSION-ID", sessionId);
                connection.setRequestProperty("CL-PLAYBACK-TYPE", live ? "live" : "vod");
                connection.setRequestProperty("CL-CONTENT-TYPE", getContentType(contentType));
                connection.setRequestProperty("CL-DEVICE-ID", deviceId);
                connection.setRequestProperty("CL-DEVICE-BRAND", Build.MANUFACTURER);
                connection.setRequestProperty("CL-DEVICE-MODEL", Build.MODEL);
                connection.setRequestProperty("CL-OS-FAMILY", "Android");
                connection.setRequestProperty("CL-OS-VERSION", Integer.toString(Build.VERSION.SDK_INT));
                connection.setRequestProperty("CL-PLUGINS", plugins);
                connection.setRequestProperty("CL-DRM", getDrmType(drmConfiguration));
                connection.setRequestProperty("CL-DRM-CDM", getCdmType(drmConfiguration));
                connection.setRequestProperty("CL-DRM-SEC-LEVEL", getDrmSecurityLevel(drmConfiguration));
                connection.setRequestProperty("CL-DRM-OFFLINE", getDrmOfflineFlag(drmConfiguration));
                connection.connect();
                responseCode = connection.getResponseCode();
                // For status 400 and above the body is read from the error stream;
                // HttpURLConnection throws on getInputStream() for those codes.
                if (responseCode >= 400) {
                    stream = connection.getErrorStream();
                } else {
                    stream = connection.getInputStream();
                }
                response = IOUtils.toString(stream);
            } catch (FileNotFoundException e) {
                // HttpURLConnection raises FileNotFoundException for a 404 body read. If it came
                // before the code was read, 404 is assumed.
                if (responseCode == 0) {
                    responseCode = 404;
                }
            } catch (Exception e) {
                // Other failures, such as timeouts or no network, end the thread quietly and leave
                // playback running.
                Log.w(TAG, "Error while registering view: " + e.getMessage(), e);
                return;
            } finally {
                if (stream != null) {
                    IOUtils.closeQuietly(stream);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The registration response only has an effect when the license token's "ilv" field is
            // not true. In that case 412 and 403/404 stop the controller, and any other code,
            // success included, is ignored.
            if (!getIlv(licenseData)) {
                int errorType = 23;
                String message;
                // 412 gives error type 29; 403 and 404 give 23, with the server body included for
                // 403.
                if (responseCode == 412) {
                    errorType = 29;
                    message = "UserID is required for playback";
                } else if (responseCode == 403 || responseCode == 404) {
                    message = responseCode == 404 ? "Acme Player License invalid!"
                            : "Acme Player License invalid: " + response;
                } else {
                    return;
                }
                postErrorAndDestroy(errorType, message);
            }
        }

        private void postErrorAndDestroy(final int errorType, final String causeMessage) {
            // Runs on the main thread, where listeners are called and destroy() ends the
            // controller for good.
            controller.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    controller.playerListeners.fireError(new BranovexPlayerException(2, errorType, null,
                            null, causeMessage));
                    controller.destroy();
                }
            });
        }

        // Reads the "ilv" flag from the payload of the license token
        private boolean getIlv(@NonNull byte[] licenseData) {
            // The license data is read as three dot-separated parts whose middle part is Base64
            // JSON. A different part count, a missing field or any parse failure yields false.
            boolean ilv = false;
            try {
                Charset charset = Charset.forName("UTF-8");
                String[] parts = new String(licenseData, charset).split("\\.");
                if (parts.length == 3) {
                    byte[] payload = Base64.decode(parts[1], 0);
                    JSONObject object = new JSONObject(new String(payload, charset));
                    if (object.has("ilv")) {
                        ilv = object.getBoolean("ilv");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error reading ILV : " + e.getMessage());
            }
            return ilv;
        }

        @NonNull
        private String getDrmType(@Nullable DrmConfiguration configuration) {
            if (configuration != null) {
                if (configuration instanceof DrmTodayConfiguration) {
                    return "drmtoday";
                }
                return "custom";
            }
            return "no";
        }

        @NonNull
        private String getCdmType(@Nullable DrmConfiguration configuration) {
            if (configuration != null) {
                // Short codes for the best DRM of the configuration. Anything else, or no DRM,
                // gives an empty string.
                switch (DrmUtils.selectBestDrm(configuration.drm)) {
                    case Widevine:
                        return "wv";
                    case Oma:
                        return "oma";
                    case Playready:
                        return "pr";
                    default:
                        break;
                }
            }
            return "";
        }

        @NonNull
        private String getDrmSecurityLevel(@Nullable DrmConfiguration configuration) {
            if (configuration != null) {
                switch (configuration.getSecurityLevel()) {
                    case SECURE_MEDIA_PATH:
                        return "L1";
                    case ROOT_OF_TRUST:
                        return "L2";
                    case SOFTWARE:
                        return "L3";
                    default:
                        break;
                }
            }
            return "";
        }

        @NonNull
        private String getDrmOfflineFlag(@Nullable DrmConfiguration configuration) {
            // "true" only when a global key store holds keys for the offline ID.
            if (configuration != null && configuration.offlineId != null) {
                if (PlayerController.getKeyStore() != null) {
                    if (PlayerController.getKeyStore().get(configuration.offlineId) != null) {
                        return "true";
                    }
                }
            }
            return "false";
        }

        @NonNull
        private String getContentType(int contentType) {
            // Content type codes 0 to 3; any other code gives an empty header value.
            switch (contentType) {
                case 0:
                    return "dash";
                case 1:
                    return "hls";
                case 2:
                    return "ss";
                case 3:
                    return "mp4";
                default:
                    return "";
            }
        }
    }

    private class AsyncPlayerLoader extends AsyncTask<Void, Void, Throwable> {
        @NonNull
        private final PlayerPlugin plugin;

        AsyncPlayerLoader(@NonNull PlayerPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        protected Throwable doInBackground(Void... voids) {
            try {
                // SDK initialization is awaited off the main thread; the result arrives on the
                // main thread in onPostExecute().
                PlayerSDK.waitForInitialization();
                return null;
            } catch (Throwable e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Throwable t) {
            // An init failure is reported, but the controller is not released.
            if (t != null) {
                PlayerController.this.playerListeners.fireError(new BranovexPlayerException(2, 8, "Error while initializing the SDK", t));
            } else {
                PlayerConfig go = originalPlayerConfig.get();
                // release() may have run while waiting.
                if (go == null) {
                    Log.w(TAG, "No PlayerConfig available, unable to start playback");
                    return;
                }
                List<TrackRendererPlugin.TrackRendererContainer> rendererContainers;
                try {
                    rendererContainers = plugin.createRendererContainers(PlayerController.this, go.drmConfiguration);
                } catch (BranovexPlayerException e) {
                    Log.e(TAG, "Error while creating renderers: " + e.getMessage());
                    PlayerController.this.playerListeners.fireError(e);
                    return;
                }

                // The display callback is registered once per controller and removed in destroy(),
                // not in release().
                if (mediaRouterCallback == null) {
                    mediaRouterCallback = DisplayHelper.createCallback(getContext().getApplicationContext(), PlayerController.this);
                    DisplayHelper.addCallback(context.getApplicationContext(), mediaRouterCallback);
                }
                // Idle cannot go straight to Buffering, so Preparing is set before the player
                // reports its first state.
                PlayerController.this.maybeChangePlayerState(State.Preparing);
                PlayerController.this.onRenderers(plugin, rendererContainers);
            }
        }
    }

    private interface ControllerAPIDelegate {
        /**
         * Applies the given trickplay configuration.
         */
        void applyTrickPlayConfig(@NonNull TrickplayConfiguration trickPlayConfiguration);

        /**
         * The PlayerController is attached to the ControllerAPI
         */
        void attach(@NonNull PlayerController controller);

        /**
         * The PlayerController is removing the ControllerAPIDelegate
         */
        void detach(@NonNull PlayerController controller);

        /**
         * See {@link PlayerController#pause()}.
         */
        void pause();

        /**
         * See {@link PlayerController#play()}.
         */
        void play();

        /**
         * See {@link PlayerController#setPosition(long)}.
         */
        void setPosition(long position);
    }

    /**
     * The default controller API with no trickplay support.
     */
    private class DefaultAPI implements ControllerAPIDelegate {

        @Override
        public void applyTrickPlayConfig(@NonNull TrickplayConfiguration trickPlayConfiguration) {
            // Leaving trickplay restores normal speed and pitch.
            ExoPlayer player = PlayerController.this.player.get();
            if (player != null) {
                // Use the default speed
                player.setPlaybackParameters(new PlaybackParameters(1, 1));
            }
            setPlaybackSpeed(1);
        }

        @Override
        public void attach(@NonNull PlayerController controller) {
            // Restore selected tracks before we changed speed
            restoreTracksBeforeSpeedChange(true, true);
        }

        @Override
        public void detach(@NonNull PlayerController controller) {
            selectedAudioTrackBeforeSpeedChange = PlayerController.this.selectedAudioTrack;
            selectedVideoTrackBeforeSpeedChange = PlayerController.this.selectedVideoTrack;
        }

        @Override
        public void pause() {
            // The wish is stored even without a player and applied in onRenderers().
            PlayerController.this.playWhenReady = false;
            PlayerController.this.waitingForContentFinished = false;
            ExoPlayer player = PlayerController.this.player.get();
            if (player == null) {
                return;
            }
            Log.i(TAG, "Pause");
            player.setPlayWhenReady(PlayerController.this.playWhenReady);
        }

        @Override
        public void play() {
            PlayerController.this.playWhenReady = true;
            PlayerController.this.waitingForContentFinished = false;
            // A deferred analytics session (type 1) starts on the first play.
            if (PlayerController.this.analyticsSessionType == 1) {
                PlayerController.this.analyticsSessionType = 0;
                PlayerController.this.maybeStartAnalyticsSessions();
            }
            ExoPlayer player = PlayerController.this.player.get();
            if (player == null) {
                return;
            }
            Log.i(TAG, "Play");
            player.setPlayWhenReady(PlayerController.this.playWhenReady);
        }

        @Override
        public void setPosition(long position) {
            ExoPlayer player = PlayerController.this.player.get();
            if (player != null) {
                // us to ms, truncating: 12,345,678 us seeks to 12,345 ms.
                player.seekTo(position / 1000);
            }
        }
    }

    /**
     * A controller which applies the speed via setPlaybackParameters
     */
    private final class DecoderMode extends TrickplayMode {
        private float appliedSpeed = 0f;

        DecoderMode(@Nullable ControllerAPIDelegate currentAPI) {
            super(currentAPI);
        }

        @Override
        public void applyTrickPlayConfig(@NonNull TrickplayConfiguration trickPlayConfiguration) {
            super.applyTrickPlayConfig(trickPlayConfiguration);
            float speed = trickPlayConfiguration.speed;
            // DecoderMode only accepts positive speeds.
            if (speed <= 0) {
                throw new IllegalArgumentException("Playback speed <= 0 not supported in DecoderMode!");
            }
            if (speed == 0) {
                Log.w(TAG, "Cannot set a speed of 0");
                return;
            }
            // The same speed applied again does nothing.
            if (speed == appliedSpeed) {
                return;
            }
            ExoPlayer player = PlayerController.this.player.get();
            ExtendedTrackSelector trackSelector = PlayerController.this.trackSelector.get();
            if (player == null || trackSelector == null) {
                return;
            }
            // Without keepAudioEnabled, the current audio track is saved and the audio renderers
            // are disabled; restoreTracksBeforeSpeedChange() re-enables them.
            if (!trickPlayConfiguration.keepAudioEnabled) {
                if (selectedAudioTrack != null) {
                    selectedAudioTrackBeforeSpeedChange = selectedAudioTrack;
                    setAudioEnabled(false);
                }
            } else {
                // keepAudio is enabled
                if (selectedAudioTrackBeforeSpeedChange != null) {
                    // Audio was disabled before speed change, so enable it again
                    selectedAudioTrackBeforeSpeedChange = null;
                    setAudioEnabled(true);
                }
            }
            Log.d(TAG, "Playback-Speed set to " + speed);
            player.setPlaybackParameters(new PlaybackParameters(speed, 1f));
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                // Nudge the position to reset the playback state on this API level
                waitingForContentFinished = false;
                player.seekTo(player.getContentPosition() + 1);
            }
            setPlaybackSpeed(speed);
            // appliedSpeed changes only once the player has taken the speed. Without a player or
            // selector the call returns early, and a later call tries again.
            appliedSpeed = speed;
        }

        private void setAudioEnabled(boolean enabled) {
            ExtendedTrackSelector trackSelector = PlayerController.this.trackSelector.get();
            if (trackSelector != null) {
                // Track type 1 is audio
                setRenderersEnabled(trackSelector, renderers, C.TRACK_TYPE_AUDIO, enabled);
            }
        }

        /**
         * Nothing to do here: DefaultAPI.detach() saved the tracks when normal mode was left.
         */
        @Override
        public void attach(@NonNull PlayerController controller) {
        }

        @Override
        public void detach(@NonNull PlayerController controller) {
        }

        @Override
        public void pause() {
            // Play, pause and seek behave as in normal mode; only the speed differs.
            defaultAPI.pause();
        }

        @Override
        public void play() {
            defaultAPI.play();
        }

        @Override
        public void setPosition(long position) {
            defaultAPI.setPosition(position);
        }
    }

    /**
     * A controller which performs setPosition to simulate the speed.
     */
    private final class SeekMode extends TrickplayMode {

        private long lastTimeNs;             // not using Timestamp since we want monotonic time
        private long playerPositionMs;         // tracks exoplayer position in ms
        private float seekSpeed;
        private boolean resumePlayback;      // set to resume normal playback after speed change
        private StateChangedListener stateChangedListener;

        SeekMode(@Nullable ControllerAPIDelegate currentAPI) {
            super(currentAPI);
        }

        @Override
        public void applyTrickPlayConfig(@NonNull TrickplayConfiguration trickPlayConfiguration) {
            maybeAddListener();
            super.applyTrickPlayConfig(trickPlayConfiguration);
            seekSpeed = trickPlayConfiguration.speed;
            setPlaybackSpeed(seekSpeed);
        }

        @Override
        public void attach(@NonNull PlayerController controller) {
            // Remembers whether the user was playing, then pauses the real playback, since speed
            // is simulated only through seeks. detach() resumes playback when this is set.
            resumePlayback = getPlayerState() == State.Playing || isPlayWhenReady();
            defaultAPI.pause();
            maybeAddListener();
        }

        /**
         * The seek loop starts only when playback should run, a player exists and no loop is
         * active yet. The first seek, one millisecond back, makes the player settle in the paused
         * READY state. StateChangedListener treats that as "seek done" and answers with the next
         * seek.
         */
        private void maybeAddListener() {
            final ExoPlayer player = PlayerController.this.player.get();
            if (resumePlayback && stateChangedListener == null && player != null) {
                stateChangedListener = new StateChangedListener();
                PlayerController.this.addPlayerListener(stateChangedListener);
                // Start the seek loop from the current position
                playerPositionMs = player.getCurrentPosition();
                lastTimeNs = System.nanoTime();
                player.seekTo(playerPositionMs - 1);
            }
        }

        @Override
        public void detach(@NonNull PlayerController controller) {
            maybeRemoveListener();
            if (resumePlayback) {
                defaultAPI.play();
                resumePlayback = false;
            }
        }

        private void maybeRemoveListener() {
            if (stateChangedListener != null) {
                PlayerController.this.removePlayerListener(stateChangedListener);
                stateChangedListener = null;
            }
        }

        @Override
        public void pause() {
            // Pausing only stops the seek loop; the player itself has been paused since attach().
            resumePlayback = false;
            maybeRemoveListener();
        }

        @Override
        public void play() {
            resumePlayback = true;
            maybeAddListener();
        }

        @Override
        public void setPosition(long position) {
            final ExoPlayer player = PlayerController.this.player.get();
            if (player != null) {
                // Moves the loop's base position and restarts its clock, so the next step is
                // measured from the seek target. The input is in us: 30,000,000 us becomes 30,000
                // ms.
                playerPositionMs = position / 1000;
                player.seekTo(playerPositionMs);
                lastTimeNs = System.nanoTime();
            }
        }

        private final class StateChangedListener extends AbstractPlayerListener {

            @Override
            public void onStateChanged(@NonNull State state) {
                final ExoPlayer player = PlayerController.this.player.get();
                if (state == State.Pausing && player != null) {
                    // A seek completed: advance by the elapsed time scaled with the seek speed
                    long now = System.nanoTime();
                    long diffNs = now - lastTimeNs;
                    // Avoid accumulating errors in time adjustment
                    lastTimeNs = now;
                    // Elapsed wall time scaled by the speed. Example: 250 ms at seekSpeed 8
                    // advances 2,000 ms; a negative speed moves back by the same amount.
                    playerPositionMs += (long) ((diffNs / 1e6) * seekSpeed);
                    player.seekTo(playerPositionMs);
                }
            }
        }
    }

    /**
     * Provides a common API for all trickplay modes.
     */
    private abstract class TrickplayMode implements ControllerAPIDelegate {
        // In case we adjust the speed this indicates if a custom trickplay track is being used.
        protected boolean usingTrickPlayTrack;
        @NonNull
        protected final DefaultAPI defaultAPI;

        TrickplayMode(@Nullable ControllerAPIDelegate old) {
            // Carry over whether a trickplay track is already in use
            usingTrickPlayTrack = old instanceof TrickplayMode ? ((TrickplayMode) old).usingTrickPlayTrack : false;
            this.defaultAPI = new DefaultAPI();
        }

        public void applyTrickPlayConfig(@NonNull TrickplayConfiguration trickPlayConfiguration) {
            if (selectedVideoTrack == null) {
                // Without any selected video track, we can do nothing regarding trickplay.
                return;
            }
            // A trickplay track is wanted when the configuration prefers one or the SDK flag is
            // set. A switch happens only when this wish changes, so repeated calls do not switch
            // again.
            boolean usingTrickTrack = trickPlayConfiguration.preferTrickPlayTracks || PlayerSDK.ENABLE_TRICK_MODE_TRACK_SWITCH;
            if (!usingTrickPlayTrack && usingTrickTrack) {
                VideoTrackQuality targetQuality = null;
                VideoTrack targetTrack = null;
                if (trickPlayConfiguration.trickplayTrack != null) {
                    // First try if the trickplay track can be found in the normal playlist.
                    for (int i = 0; i < playerModel.getVideoTracks().size(); i++) {
                        VideoTrack track = playerModel.getVideoTracks().get(i);
                        List<VideoTrackQuality> qualities = track.getQualities();
                        // An explicit trickplayTrack is searched for among the qualities of all
                        // video tracks.
                        if (qualities.contains(trickPlayConfiguration.trickplayTrack)) {
                            targetQuality = trickPlayConfiguration.trickplayTrack;
                            targetTrack = track;
                            break;
                        }
                    }
                }
                if (targetTrack == null) {
                    // Otherwise use the trick mode track matching the selected video track group.
                    targetTrack = findTrickModeVideoTrack(selectedVideoTrack.getOriginalGroupIndex());
                    if (targetTrack != null) {
                        List<VideoTrackQuality> qualities = targetTrack.getQualities();
                        // Use default as last element in this list
                        targetQuality = qualities.get(targetTrack.getQualities().size() - 1);
                        // Take the first quality allowed by the trickplay configuration
                        for (VideoTrackQuality qualityItem : qualities) {
                            // Example: qualities of 3 Mbps, 800 kbps and 400 kbps with a 1 Mbps
                            // limit pick 800 kbps. With a 300 kbps limit nothing fits, and the
                            // last entry, 400 kbps, stays.
                            if (qualityItem.getBitrate() <= trickPlayConfiguration.maxTrackBitrate) {
                                targetQuality = qualityItem;
                                break;
                            }
                        }
                    }
                }
                if (targetTrack != null && targetQuality != null) {
                    // The current track is saved so leaving trickplay can restore it.
                    selectedVideoTrackBeforeSpeedChange = selectedVideoTrack;
                    setVideoTrack(targetTrack, targetQuality);
                    usingTrickPlayTrack = true;
                    Log.i(TAG, "Setting Trickplay track: " + targetQuality);
                } else {
                    // If targetQuality not found assume the current quality is fine.
                    Log.i(TAG, "No Trickplay tracks found, keeping same track.");
                }
            } else if (usingTrickPlayTrack && !usingTrickTrack) {
                // Only video is restored here; audio is handled where it was disabled.
                restoreTracksBeforeSpeedChange(true, false);
                usingTrickPlayTrack = false;
            }
        }
    }

    /**
     * A basic ad-interface implementation.
     */
    private final class AdInterfaceImpl implements AdInterface {

        @Override
        public void addAdListener(@NonNull Listener listener) {
            PlayerController.this.playerListeners.addListener(listener);
        }

        @Override
        public void removeAdListener(@NonNull Listener listener) {
            PlayerController.this.playerListeners.removeListener(listener);
        }

        @Override
        public boolean isPlaying() {
            ExoPlayer player = PlayerController.this.player.get();
            // Ads count only when an ad loader exists.
            return adLoader.get() != null && player != null && player.isPlayingAd();
        }

        @Override
        public long getPosition() {
            ExoPlayer player = PlayerController.this.player.get();
            if (player != null && player.isPlayingAd()) {
                // Position in us: 4,200 ms becomes 4,200,000 us.
                long position = player.getCurrentPosition() * 1000;
                return position >= 0 ? position : 0L;
            }
            return 0L;
        }
    }

    /**
     * A basic AdClientInterface.
     */
    private final class AdClientInterfaceImpl implements AdClientInterface {
        @Nullable
        private Listener clientListener;

        @Override
        public void setClientListener(@Nullable Listener listener) {
            this.clientListener = listener;
        }

        @Nullable
        @Override
        public Listener getClientListener() {
            return clientListener;
        }
    }

    private final class AdHelper {

        @Nullable
        private FrameLayout uiView;
        @Nullable
        private Ad ad;

        @NonNull
        private final Runnable updateProgressAction = new Runnable() {
            @Override
            public void run() {
                maybeReportAdsPosition();
            }
        };

        private void maybeReportAdsPosition() {
            ExoPlayer player = PlayerController.this.player.get();
            if (player != null && player.isPlayingAd()) {
                playerListeners.fireOnAdSetPlaybackPosition(player.getCurrentPosition());
                // Ad positions are in ms and polled every 1,000 ms while an ad plays; the loop
                // ends when no ad is playing.
                mainHandler.postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
            }
        }

        private void maybeChangeAdsState(int exoPlayerState, boolean playWhenReady) {
            ExoPlayer player = PlayerController.this.player.get();
            AdLoader loader = adLoader.get();
            if (loader != null && player != null) {
                // READY during an ad starts it and ENDED completes it. Content reaching READY or
                // BUFFERING completes any ad still marked as running.
                if (player.isPlayingAd()) {
                    if (exoPlayerState == Player.STATE_READY) {
                        adStarted(loader.getCurrentAd());
                    } else if (exoPlayerState == Player.STATE_ENDED) {
                        adCompleted();
                    }
                } else if (exoPlayerState == Player.STATE_READY || exoPlayerState == Player.STATE_BUFFERING) {
                    adCompleted();
                }
            }

        }

        private void maybeChangeAdsState(int exoPlayerDiscontinuityReason) {
            ExoPlayer player = PlayerController.this.player.get();
            AdLoader loader = adLoader.get();
            // Only ad insertion discontinuities (reason 3) are handled
            if (loader == null || exoPlayerDiscontinuityReason != 3) {
                return;
            }
            if (player != null) {
                if (player.isPlayingAd()) {
                    adStarted(loader.getCurrentAd());
                } else {
                    adCompleted();
                }
            }
        }

        private boolean adStarted() {
            return this.ad != null;
        }

        private void adStarted(@Nullable Ad ad) {
            // Only one ad at a time: a second start is ignored until adCompleted(). A null ad
            // leaves nothing started.
            if (adStarted()) {
                return;
            }
            this.ad = ad;
            if (ad != null) {
                AnalyticsSession analyticsSession = PlayerController.this.analyticsSession.get();
                if (analyticsSession != null) {
                    analyticsSession.adStart(ad.streamType, ad.playerType, ad.position);
                }
                playerListeners.fireOnAdStarted(ad);
                playerListeners.fireOnAdSetPlaybackPosition(0);
                mainHandler.postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
            }
        }

        private void adCompleted() {
            if (adStarted()) {
                mainHandler.removeCallbacks(updateProgressAction);
                AnalyticsSession analyticsSession = PlayerController.this.analyticsSession.get();
                if (analyticsSession != null) {
                    analyticsSession.adStop();
                }
                if (ad != null) {
                    // The final position is the full ad duration: 15 s gives 15,000 ms.
                    playerListeners.fireOnAdSetPlaybackPosition(ad.durationSeconds * 1000L);
                    ad = null;
                }
                playerListeners.fireOnAdCompleted();
            }
        }

        @NonNull
        private FrameLayout getUiView() {
            if (uiView == null) {
                // One overlay per helper, filling its parent and created with the SDK context.
                uiView = new FrameLayout(PlayerSDK.getContext());
                uiView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return uiView;
        }
    }

    private static final class BaseRequestModifier implements RequestModifier {
        @NonNull
        private final PlayerConfig playerConfig;

        BaseRequestModifier(@NonNull PlayerConfig playerConfig) {
            this.playerConfig = playerConfig;
        }

        @Override
        @NonNull
        public Request onRequest(@NonNull Request request) {
            final Bundle params;
            final Bundle queryParams;
            // Type 0 is manifest, type 1 is media
            if(request.type == 0){
                params = playerConfig.contentParameters;
                queryParams = playerConfig.contentQueryParameters;
            } else if(request.type == 1){
                params = playerConfig.segmentParameters;
                queryParams = playerConfig.segmentQueryParameters;
            } else {
                // Other request types pass through unchanged.
                params = null;
                queryParams = null;
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    // Bundle.getString() yields null for values that are not strings.
                    request.headers.put(key, params.getString(key));
                }
            }
            if(queryParams != null){
                Uri.Builder builder = request.getUri().buildUpon();
                for(String key : queryParams.keySet()){
                    // Appended, not replaced: a parameter already in the URL stays, and the new
                    // value is added.
                    builder.appendQueryParameter(key, queryParams.getString(key));
                }
                request.setUri(builder.build());
            }
            return request;
        }
    }

    /**
     * Returns a String name for the given track type.
     * Debugging use only.
     *
     * @param trackType one of the renderer constants
     */
    public static String trackTypeToString(int trackType) {
        // Uses this class's renderer constants, which differ from ExoPlayer track types: video is
        // 0 here, while renderers report 2.
        switch (trackType) {
            case VIDEO_RENDERER:
                return "Video-Track";
            case AUDIO_RENDERER:
                return "Audio-Track";
            case TEXT_RENDERER:
                return "Text-Track";
            case METADATA_RENDERER:
                return "Metadata-Track";
            case DTS_RENDERER:
                return "DTS-Track";
            default:
                break;
        }
        return "Unknown-Track-" + trackType;
    }
}
