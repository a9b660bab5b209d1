/*
 * Plays an ordered list of PlayerConfig entries through one PlayerController. When the controller
 * requests its media source, one child source is built per entry and joined into a
 * ConcatenatingMediaSource. playerConfigs mirrors the child order, and configsBySources maps each
 * child back to its config. addItem, removeItem and swap edit both together, so window index i
 * always means list entry i. A player listener turns window changes into PlaylistListener
 * callbacks and pre-acquires DRM sessions when a period is prepared. Item edits made before
 * createMediaSource has built the concatenation are silently ignored.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DeferredMediaPeriod;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A Playlist implementation that uses a single PlayerController to play multiple items one
 * after the other. This implementation creates a MediaSource for each entry in the playlist
 * and assembles them into a {@link ConcatenatingMediaSource}.
 * <p>
 * <b>This Playlist does not support using an Ad adRequest</b>
 * <p>
 * <b>This Playlist implementation requires an additional concurrent DRM session</b>
 * <p>
 * When a period is prepared, DRM sessions for the selected tracks of the corresponding
 * playlist item are pre-acquired.
 */
public class SingleControllerPlaylist extends PlayerController implements Playlist {
    private static final String TAG = "ConcatenatingPlayerCtl";

    /**
     * The reference is never replaced; the list inside is cleared and mutated in place, and its
     * order must match the windows of the player's timeline.
     */
    @NonNull
    private final AtomicReference<List<PlayerConfig>> playerConfigs = new AtomicReference<>(new ArrayList<PlayerConfig>());
    /**
     * Keyed by child MediaSource instance, so handlePeriodPrepared can find the config of a
     * prepared DeferredMediaPeriod through its mediaSource.
     */
    @NonNull
    private final AtomicReference<Map<MediaSource, PlayerConfig>> configsBySources = new AtomicReference<>(new HashMap<MediaSource, PlayerConfig>());
    /**
     * The same instance is added in createMediaSource and removed in release.
     */
    @NonNull
    private final Player.EventListener eventListener;
    /**
     * Index of the window last reported to playlistListener; INDEX_UNSET means nothing has been
     * reported since construction, open or release.
     */
    private int currentWindowIndex;
    /**
     * Null until createMediaSource runs and again after release; while null, item edits do nothing
     * and getSize returns 0.
     */
    @Nullable
    private ConcatenatingMediaSource mainMediaSource;

    @Nullable
    private final PlaylistListener playlistListener;

    /**
     * Create a SingleControllerPlaylist with the given listener.
     *
     * @param context
     * @param playlistListener optional PlaylistListener, may be null
     */
    public SingleControllerPlaylist(@NonNull Context context, @Nullable PlaylistListener playlistListener) {
        super(context);
        this.playlistListener = playlistListener;
        // Starting unset guarantees that the first observed window, even index 0, counts as a
        // change and is reported.
        this.currentWindowIndex = C.INDEX_UNSET;

        eventListener = new Player.EventListener() {
            @Override
            public void onPositionDiscontinuity(int reason) {
                // Other discontinuity reasons are not checked here; onPlayerStateChanged also
                // calls maybeReportWindowChange.
                if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION) {
                    maybeReportWindowChange();
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                maybeReportWindowChange();
            }

            @Override
            public void onPeriodPrepared(MediaPeriod period, TrackSelectionArray trackSelections) {
                handlePeriodPrepared(period, trackSelections);
            }

        };
    }

    /**
     * Compares the player's current window with the last reported one and, on a difference, stores
     * it and reports the config at that index. For example, moving from window 0 to 1 sets
     * currentWindowIndex to 1 and reports playerConfigs.get(1). Repeated callbacks within one
     * window report nothing.
     */
    private void maybeReportWindowChange() {
        ExoPlayer player = getPlayer();
        if (player != null) {
            int currentWindowIndex = player.getCurrentWindowIndex();
            if (currentWindowIndex != this.currentWindowIndex) {
                this.currentWindowIndex = currentWindowIndex;
                PlayerConfig itemConfig = this.playerConfigs.get().get(currentWindowIndex);
                Log.d(TAG, "onItemChange: " + itemConfig.contentUrl);
                if (playlistListener != null) {
                    playlistListener.onItemChange(itemConfig);
                }
            }
        }
    }

    /**
     * Open a playlist of a single PlayerConfig.
     *
     * @param playerConfigBundle PlayerConfig
     */
    @Override
    public void open(@NonNull Bundle playerConfigBundle) {
        open(Collections.singletonList(playerConfigBundle));
    }

    @Override
    public void open(@Nullable PlayerConfig playerConfig) {
        // A null config fails in the list overload, because a null first element is neither a
        // Bundle nor a PlayerConfig and causes an IllegalArgumentException.
        open(Collections.singletonList(playerConfig));
    }

    /**
     * Inserts at the same index in the config list and in the concatenation, keeping window order
     * aligned; index must lie between 0 and the current size. If no plugin matches, it logs and
     * leaves the playlist unchanged.
     */
    @Override
    public synchronized void addItem(int index, @NonNull PlayerConfig config) {
        if (mainMediaSource != null) {

            PlayerPlugin playerPlugin = this.getPlayerPlugin(config);
            if (playerPlugin == null) {
                Log.e(TAG, "Cannot find a Player Plugin for " + config);
                return;
            }

            MediaSource mediaSource = this.createContentMediaSource(config, playerPlugin);

            // Registered before the child joins the concatenation, so a period prepared from it
            // can already be matched to its config.
            configsBySources.get().put(mediaSource, config);
            playerConfigs.get().add(index, config);

            mainMediaSource.addMediaSource(index, mediaSource);
        }
    }

    /**
     * Locates the item with indexOf, so with duplicate entries only the first match is removed.
     * The child source, the map entry and the list entry are all removed at that same index.
     */
    @Override
    public synchronized void removeItem(@NonNull PlayerConfig config) {
        if (mainMediaSource != null) {
            int childIndex = this.playerConfigs.get().indexOf(config);
            if (childIndex != -1) {
                // Fetched before removal, since afterwards this index would refer to the following
                // child.
                MediaSource mediaSource = mainMediaSource.getMediaSource(childIndex);
                mainMediaSource.removeMediaSource(childIndex);
                this.configsBySources.get().remove(mediaSource);
                this.playerConfigs.get().remove(childIndex);
            } else {
                Log.e(TAG, "Cannot remove item which is not in the Playlist: " + config.contentUrl);
            }
        }
    }

    /**
     * Swaps two entries in both the concatenation and the list. For [A,B,C,D] with e1=B and e2=D,
     * the moves give [A,D,B,C] and then [A,D,C,B]. The list edits then yield [A,D,C,B] too, in
     * either argument order. configsBySources needs no change because its keys are source
     * instances, which move with their configs.
     */
    @Override
    public synchronized void swap(@NonNull PlayerConfig e1, @NonNull PlayerConfig e2) {
        if (mainMediaSource != null) {
            int childIndex1 = this.playerConfigs.get().indexOf(e1);
            int childIndex2 = this.playerConfigs.get().indexOf(e2);

            if (childIndex1 != -1 && childIndex2 != -1) {
                int lowIndex = Math.min(childIndex1, childIndex2);
                int highIndex = Math.max(childIndex1, childIndex2);
                if (lowIndex != highIndex) {
                    // Move the later one into the earlier slot
                    mainMediaSource.moveMediaSource(highIndex, lowIndex);
                    // Move the earlier one, now one slot later, into the later slot
                    mainMediaSource.moveMediaSource(lowIndex + 1, highIndex);
                }

                // Adjust now the lists
                this.playerConfigs.get().remove(childIndex2);
                // Replacing at childIndex2 before childIndex1 still works when they are equal: the
                // slot ends up holding e2, the same element.
                this.playerConfigs.get().add(childIndex2, e1);
                this.playerConfigs.get().remove(childIndex1);
                this.playerConfigs.get().add(childIndex1, e2);
            } else {
                Log.e(TAG, "Both PlayerConfigs must exist in the Playlist");
            }
        }
    }

    /**
     * Returns the last reported item, not a fresh poll of the player; it is null before the first
     * report and after release.
     */
    @Override
    @Nullable
    public PlayerConfig getCurrentItem() {
        PlayerConfig itemConfig = null;
        if (currentWindowIndex != C.INDEX_UNSET) {
            itemConfig = this.playerConfigs.get().get(currentWindowIndex);
        }
        return itemConfig;
    }

    @Override
    public List<PlayerConfig> getPlaylist() {
        // A read-only view backed by the live list, so it reflects later adds, removes and swaps.
        return Collections.unmodifiableList(this.playerConfigs.get());
    }

    /**
     * A list of either {@link PlayerConfig} or Bundle with order is equivalent to
     * the open order.
     *
     * @param openList
     */
    @Override
    public void open(List<? extends Parcelable> openList) {
        if (openList == null || openList.size() <= 0) {
            throw new IllegalArgumentException("Open list must not be null or empty");
        }

        // Clears the shared list in place; the source map is not cleared here but rebuilt in
        // createMediaSource.
        final List<PlayerConfig> playerConfigs = this.playerConfigs.get();
        playerConfigs.clear();
        currentWindowIndex = C.INDEX_UNSET;

        Object first = openList.get(0);
        // Only the first element's type is checked. A mixed list, such as a Bundle followed by a
        // PlayerConfig, fails with ClassCastException during the loop.
        if (first instanceof Bundle) {
            for (Parcelable parcelable : openList) {
                Bundle bundle = (Bundle) parcelable;
                playerConfigs.add(new PlayerConfig.Builder(bundle).get());
            }
        } else if (first instanceof PlayerConfig) {
            for (Parcelable parcelable : openList) {
                PlayerConfig config = (PlayerConfig) parcelable;
                playerConfigs.add(config);
            }
        } else {
            throw new IllegalArgumentException("Expected a List of either Bundles or PlayerConfigs");
        }

        // The parent controller receives only the first entry; the whole list reaches the player
        // when createMediaSource iterates playerConfigs.
        super.open(playerConfigs.get(0));
    }

    @Override
    @Nullable
    public PlayerConfig nextItem() {
        // Uses the player's own next-window index and starts that window at its default position
        // (TIME_UNSET). It returns null when there is no next window or the timeline is empty.
        // currentWindowIndex is updated later by the listener, not here.
        PlayerConfig itemConfig = null;
        ExoPlayer player = getPlayer();
        if (player != null) {
            int nextWindowIndex = player.getNextWindowIndex();
            if (playItem(player, nextWindowIndex, C.TIME_UNSET)) {
                itemConfig = this.playerConfigs.get().get(nextWindowIndex);
            }
        }
        return itemConfig;
    }

    @Override
    @Nullable
    public PlayerConfig previousItem() {
        PlayerConfig itemConfig = null;
        ExoPlayer player = getPlayer();
        if (player != null) {
            int previousWindowIndex = player.getPreviousWindowIndex();
            if (playItem(player, previousWindowIndex, C.TIME_UNSET)) {
                itemConfig = this.playerConfigs.get().get(previousWindowIndex);
            }
        }
        return itemConfig;
    }

    /**
     * Positions here are in microseconds, matching deltaTimeUs. For example, at 2 s with delta -5
     * s, newPosition is -3 s; a 60 s previous window gives a seek to 60000 - 3000 = 57000 ms. At
     * 28 s in a 30 s item with delta +5 s, playback seeks to 3000 ms in the next window.
     */
    @Override
    public void seekWith(long deltaTimeUs) {
        ExoPlayer player = getPlayer();
        if (player != null) {
            long currentPosition = getPosition();
            long newPosition = currentPosition + deltaTimeUs;

            long duration = getDuration();
            if (newPosition < 0) {
                // Attempt to seek to previous window
                int childIndex = player.getPreviousWindowIndex();
                Timeline timeline = player.getCurrentTimeline();

                if (childIndex == C.INDEX_UNSET || timeline.isEmpty()) {
                    super.seekWith(deltaTimeUs);
                } else {
                    Timeline.Window window = new Timeline.Window();
                    timeline.getWindow(childIndex, window);

                    player.seekTo(childIndex, window.getDurationMs() + C.usToMs(newPosition));
                }
            } else if (duration > 0 && newPosition > duration) {
                int childIndex = player.getNextWindowIndex();
                Timeline timeline = player.getCurrentTimeline();

                if (childIndex == C.INDEX_UNSET || timeline.isEmpty()) {
                    super.seekWith(deltaTimeUs);
                } else {
                    Timeline.Window window = new Timeline.Window();

                    timeline.getWindow(childIndex, window);
                    player.seekTo(childIndex, C.usToMs(newPosition - duration));
                }
            } else {
                super.seekWith(deltaTimeUs);
            }
        }
    }

    /**
     * Removes the listener while the player is still reachable, before super.release. It then
     * resets all playlist state, so later item edits are no-ops until a new media source is built.
     */
    @Override
    public synchronized void release() {
        ExoPlayer player = getPlayer();
        if (player != null) {
            player.removeListener(eventListener);
        }
        super.release();
        mainMediaSource = null;
        currentWindowIndex = C.INDEX_UNSET;
        this.configsBySources.get().clear();
        this.playerConfigs.get().clear();
    }

    /**
     * Builds a fresh concatenation on every call, replacing any previous one, and rebuilds the
     * source map with the new child instances. An ad request is reported as a player error but
     * otherwise ignored, and playback still proceeds.
     */
    @Override
    protected MediaSource createMediaSource(@NonNull PlayerPlugin playerPlugin) {

        mainMediaSource = new ConcatenatingMediaSource();

        if (originalPlayerConfig.get().adRequest != null) {
            Log.e(TAG, "Ignoring adRequest, incompatible with SingleControllerPlaylist");
            playerListeners.fireError(new BranovexPlayerException(1, 31, "Unsupported Ad Request while using SingleControllerPlaylist", null));
        }

        configsBySources.get().clear();

        for (PlayerConfig item : this.playerConfigs.get()) {
            MediaSource mediaSource = this.createContentMediaSource(item, playerPlugin);
            this.configsBySources.get().put(mediaSource, item);
            mainMediaSource.addMediaSource(mediaSource);
        }

        ExoPlayer player = this.getPlayer();
        // The listener is added again each time a new main media source is created
        if (player != null) {
            player.addListener(eventListener);
        }

        return mainMediaSource;
    }

    @Override
    public synchronized int getSize() {
        // Counts children of the concatenation rather than playerConfigs, so it is 0 before
        // createMediaSource and after release.
        return this.mainMediaSource != null ? this.mainMediaSource.getSize() : 0;
    }

    /**
     * Only DeferredMediaPeriod instances can be traced back to a child source; other periods, and
     * sources without a config, are ignored. Each BranovexDrmSessionManager is pointed at this
     * item's DRM configuration and indexed by its track type. Each selected track with DRM init
     * data is then routed to the manager for its type, or to the Other manager if none exists.
     */
    protected void handlePeriodPrepared(MediaPeriod mediaPeriod, TrackSelectionArray trackSelections) {
        if (mediaPeriod instanceof DeferredMediaPeriod) {
            MediaSource mediaSource = ((DeferredMediaPeriod) mediaPeriod).mediaSource;
            PlayerConfig playerConfig = this.configsBySources.get().get(mediaSource);

            if (playerConfig != null) {
                // NULL DrmConfiguration could mean ClearContent
                DrmConfiguration drmConfiguration = playerConfig.drmConfiguration;
                if (drmConfiguration != null) {

                    // Map DrmManagers by track type
                    final Map<TrackRendererPlugin.Type, BranovexDrmSessionManager> drmSessionManagers = new HashMap<>();
                    for (DrmLicenseManager drmLicenseManager : drmLicenseManagers) {
                        if (drmLicenseManager instanceof BranovexDrmSessionManager) {
                            BranovexDrmSessionManager drmSessionManager = (BranovexDrmSessionManager) drmLicenseManager;
                            // Assures that the DrmSessionManager knows to which Content it belongs
                            drmSessionManager.updateConfig(drmConfiguration);
                            // If two managers report the same track type, the later one replaces
                            // the earlier in this map.
                            drmSessionManagers.put(drmSessionManager.getTrackType(), drmSessionManager);
                        } else {
                            Log.e(TAG, "Unexpected DrmLicenseManager: " + drmLicenseManager);
                        }
                    }

                    // For each track finds the format and triggers acquisition
                    for (int i = 0; i < trackSelections.length; i++) {
                        TrackSelection trackSelection = trackSelections.get(i);
                        if (trackSelection != null) {
                            Format selectedFormat = trackSelection.getSelectedFormat();

                            if (selectedFormat.drmInitData == null) {
                                Log.w(TAG, "Cannot acquire session because no drmInitData is available: " + playerConfig.contentUrl);
                            } else {

                                // The track type comes from the container MIME type, so
                                // unrecognised types stay Other and use the fallback manager.
                                TrackRendererPlugin.Type trackType = TrackRendererPlugin.Type.Other;
                                if (MimeTypes.isAudio(selectedFormat.containerMimeType)) {
                                    trackType = TrackRendererPlugin.Type.Audio;
                                } else if (MimeTypes.isVideo(selectedFormat.containerMimeType)) {
                                    trackType = TrackRendererPlugin.Type.Video;
                                } else if (MimeTypes.isText(selectedFormat.containerMimeType)) {
                                    trackType = TrackRendererPlugin.Type.Subtitle;
                                }

                                // Note how each DrmManager is aware of only a single TrackType
                                BranovexDrmSessionManager drmManager = drmSessionManagers.get(trackType);
                                if (drmManager == null) {
                                    // Fall back to the DRM Manager registered for any other track type
                                    drmManager = drmSessionManagers.get(TrackRendererPlugin.Type.Other);
                                }

                                if (drmManager != null) {
                                    if (drmManager.canAcquireSession(selectedFormat.drmInitData)) {
                                        Log.i(TAG, "Pre-acquiring DRM session for " + playerConfig.contentUrl);
                                        // The session is acquired on the looper of the thread
                                        // delivering this callback.
                                        drmManager.acquireSession(Looper.myLooper(), selectedFormat.drmInitData, false);
                                    } else {
                                        Log.e(TAG, "Cannot acquire DRM session. DRM Manager can't acquire init data.");
                                    }
                                } else {
                                    Log.e(TAG, "Cannot acquire DRM session. DRM Manager not found.");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Seeks to positionMs in the given window and returns true, unless the index is unset or the
     * timeline is empty. C.TIME_UNSET selects the window's default position.
     */
    private boolean playItem(@NonNull ExoPlayer player, int nextWindowIndex, long positionMs) {
        boolean playing = false;
        Timeline timeline = player.getCurrentTimeline();
        if (nextWindowIndex != C.INDEX_UNSET && !timeline.isEmpty()) {
            Timeline.Window window = new Timeline.Window();
            timeline.getWindow(nextWindowIndex, window);
            player.seekTo(nextWindowIndex, positionMs);
            playing = true;
        }
        return playing;
    }

    /**
     * Pre-acquisition in handlePeriodPrepared can open a session for an upcoming item while the
     * current item's session is still held.
     */
    @Override
    int requiredConcurrentSessions() {
        return 2;
    }

    /**
     * Called from maybeReportWindowChange on the thread that delivers player events, once per
     * change of current window.
     */
    public interface PlaylistListener {
        void onItemChange(@NonNull PlayerConfig newItemConfig);
    }
}
