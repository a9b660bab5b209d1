// Stand-in for com.branovex.android.PlayerSDK (the player SDK's entry point): only the members that the first-commit files call.
package com.branovex.android;

import android.content.Context;
import android.graphics.Point;

import com.branovex.LicenseLoader;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.player.DefaultPlayerPlugin;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.PlayerPlugin;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.subtitles.SubtitlesPreviewBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps what is registered, by kind. {@link #init} keeps the context and the licence loader and
 * registers the default playback plugin (renderers, subtitles, DASH/HLS/SS/extractor plugins).
 */
public final class PlayerSDK {
    private PlayerSDK() {
    }

    public static volatile LicenseLoader licenseLoader;
    public static KeyStore DEFAULT_KEY_STORE;
    public static SubtitlesPreviewBuilder SUBTITLE_PREVIEW_BUILDER;
    public static boolean CLIP_PERIODS = false;
    public static boolean MERGE_VIDEO_TRACKS = false;
    public static boolean PRESCAN_DASH_MANIFESTS = false;
    public static boolean FORCE_SINGLE_DRM_SESSION = false;
    public static boolean ENABLE_TRICK_MODE_TRACK_SWITCH = false;
    public static boolean ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME = false;
    public static boolean SECURE_SURFACE_VIEW_DISABLED = false;
    public static boolean ENABLE_MAX_REF_FRAME_WORKAROUND = false;
    public static int PLAYBACK_HD_CONTENT = 0;
    public static int SECONDARY_DISPLAY = 0;
    public static int VIDEO_CODEC_FILTER = 0;
    public static Point VIDEO_SIZE_FILTER = null;

    private static final List<Plugin> plugins = new ArrayList<>();
    private static final List<PlayerPlugin> playerPlugins = new ArrayList<>();
    private static final List<TrackRendererPlugin> trackRendererPlugins = new ArrayList<>();
    private static final List<PlayerControllerPlugin> playerControllerPlugins = new ArrayList<>();
    private static final List<PlayerViewPlugin> playerViewPlugins = new ArrayList<>();
    private static final List<DrmLicenseManagerComponent> drmLicenseManagerComponents = new ArrayList<>();
    private static CountDownLatch initialized = new CountDownLatch(1);
    private static Context context;

    public static synchronized void register(Object plugin) {
        if (plugin instanceof Plugin) {
            plugins.add((Plugin) plugin);
            ((Plugin) plugin).register();
        }
        if (plugin instanceof PlayerPlugin) {
            playerPlugins.add((PlayerPlugin) plugin);
        }
        if (plugin instanceof TrackRendererPlugin) {
            trackRendererPlugins.add((TrackRendererPlugin) plugin);
        }
        if (plugin instanceof PlayerControllerPlugin) {
            playerControllerPlugins.add((PlayerControllerPlugin) plugin);
        }
        if (plugin instanceof PlayerViewPlugin) {
            playerViewPlugins.add((PlayerViewPlugin) plugin);
        }
        if (plugin instanceof DrmLicenseManagerComponent) {
            drmLicenseManagerComponents.add((DrmLicenseManagerComponent) plugin);
        }
    }

    public static void init(Context context, LicenseLoader licenseLoader) {
        synchronized (PlayerSDK.class) {
            PlayerSDK.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            PlayerSDK.licenseLoader = licenseLoader;
            boolean registered = false;
            for (Plugin p : plugins) {
                registered |= p instanceof DefaultPlayerPlugin;
            }
            if (!registered) {
                register(new DefaultPlayerPlugin());
            }
        }
        initialized.countDown();
    }

    public static void waitForInitialization() throws InterruptedException {
        initialized.await();
    }

    public static Context getContext() {
        return context;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static synchronized Iterable<Plugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    public static synchronized Iterable<PlayerPlugin> getPlayerPlugins() {
        return new ArrayList<>(playerPlugins);
    }

    public static synchronized Iterable<TrackRendererPlugin> getTrackRendererPlugins() {
        return new ArrayList<>(trackRendererPlugins);
    }

    public static synchronized Iterable<PlayerControllerPlugin> getPlayerControllerPlugins() {
        return new ArrayList<>(playerControllerPlugins);
    }

    public static synchronized Iterable<PlayerViewPlugin> getPlayerViewPlugins() {
        return new ArrayList<>(playerViewPlugins);
    }

    public static synchronized Iterable<DrmLicenseManagerComponent> getDrmLicenseManagerComponents() {
        return new ArrayList<>(drmLicenseManagerComponents);
    }
}
