package co.selrania.android.medi.videoplayer.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import co.selrania.android.medi.videoplayer.R
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalytics
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerEvent
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAd
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroup
import co.selrania.android.medi.videoplayer.core.enums.MedialaanPlayerActionAtItemEnd
import co.selrania.android.medi.videoplayer.core.enums.MedialaanPlayerPlaybackState
import co.selrania.android.medi.videoplayer.core.exception.ERROR_AD_PROVIDER_MISSING_ACTIVITY
import co.selrania.android.medi.videoplayer.core.exception.ERROR_AD_PROVIDER_MISSING_VIEW
import co.selrania.android.medi.videoplayer.core.exception.ERROR_OFFLINE
import co.selrania.android.medi.videoplayer.core.exception.ERROR_PLAYER_BRANOVEX
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdEventListener
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerEventListener
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerItem
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.branovex.SimpleLicenseLoader
import com.branovex.android.PlayerSDK
import com.branovex.android.drm.MemoryKeyStore
import com.branovex.android.player.DisplayInfo
import com.branovex.android.player.PlayerController
import com.branovex.android.player.PlayerListener
import com.branovex.android.player.PlayerView
import com.branovex.android.player.exceptions.BranovexPlayerException
import com.branovex.sdk.okhttp.OkHttpPlugin
import com.branovex.sdk.subtitles.SubtitlesPlugin

import okhttp3.OkHttpClient

import kotlin.math.abs

/**
 * Plays different types of videos using a `MedialaanPlayerStreamProvider` and the Branovex player
 *
 * @property actionAtItemEnd Defines what happens when playback finishes
 * @property playerItems All playable assets, will be used in combination with the `actionAtItemEnd` to determine the next item if needed
 * @property currentPlayerItem The currently playing or set as Player item
 * @property playerListeners Listeners that will receive callbacks upon player events
 * @property playbackState The playback state
 * @property isPlaying Checks if playback is running or ads are running, buffering will not return true
 * @property minPosition If the player is playing content that has a blackout point, the minimal position will be equal to the blackout point at the time that the stream went live.
 * @property position The current playback position
 * @property duration The duration of the playback item
 * @property isLive Check to see if the current player item is a live stream
 */
@Suppress("unused")
class MedialaanPlayer constructor(context: Context, okHttpClient: OkHttpClient? = null, playerItems: MutableList<MedialaanPlayerItem> = mutableListOf()) : PlayerListener,
    MedialaanPlayerAdEventListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Convenience constructor
     */
    constructor(
        context: Context,
        okHttpClient: OkHttpClient? = null,
        playerItem: MedialaanPlayerItem
            ) : this(context, okHttpClient, mutableListOf(playerItem))

    /**
     * The current [MedialaanPlayerItemLoader], includes all logic to load ads and video
     */
    var currentPlayerItemLoader: MedialaanPlayerItemLoader? = null

    /**
     * The [FrameLayout] in which Ads will be rendered.
     *
     * Set before calling `Play()` to start Ad playback.
     */
    var adContainer: FrameLayout? = null
        set(value) {
            field = value
            // The ad view is attached here only when activity is already set. Otherwise playAsset
            // attaches it. Without a current loader, adContentView becomes null.
            activity?.run {
                value?.let {
                    val adProviderView = currentPlayerItemLoader?.adProvider?.setAdContainer(this, it)
                    adContentView = adProviderView
                }
            }
        }
    /**
     * Non-null means ads render in this separate view. Null means the player renders them.
     */
    var adContentView: View? = null // The content view of the ad provider (the one that was added as a subview in the ad container)
    /**
     * Should in most cases be set to the current Activity, this will be used for ad playback and audio focus handling
     */
    var activity: Activity? = null
    // Save the previous position if playback switches to the next item but there is already a current item loaded
    private var previousPosition: Long? = null
    // Track if audio focus is currently requested
    private var hasAudioFocus = false
    // Track if an audio focus loss should be abandoned after it is returned
    private var shouldKeepAudioFocus = false
    // The Branovex player that is currently active
    private var playerController: PlayerController? = null
    // A View that renders the current player controller
    private var playerView: PlayerView? = null
    // The wrapper for the Branovex player
    private var playerWrapper: BranovexPlayerWrapper? = null
    // Returns the active Branovex player controller, registering this player as listener when it changes
    private fun getPlayerController() = (playerController ?: playerView?.playerController ?: PlayerController(appContext)).apply {
        // A controller from the player view or a fresh one replaces the cached one here. The
        // listener is removed before it is added, so this player is never registered twice on the
        // same controller.
        if (this != playerController) {
            removePlayerListener(this@MedialaanPlayer)
            addPlayerListener(this@MedialaanPlayer)

            // The wrapper is created once and then pointed at whichever controller is current, so
            // loaders that hold it follow controller swaps.
            playerWrapper                 = playerWrapper ?: BranovexPlayerWrapper(this)
            playerWrapper?.playerController = this
        }
    }.also {
        // The chain always ends in a new PlayerController, so this getter never returns null.
        // After stop() clears the cache, any property read such as isLive builds a new controller.
        playerController = it
    }

    // Quick reference to the application context to access app specific resources
    private val appContext: Context

    init {
        // Configure and initialise the Branovex SDK
        PlayerSDK.DEFAULT_KEY_STORE = MemoryKeyStore()
        PlayerSDK.register(SubtitlesPlugin())
        // These are global SDK settings, applied on each construction.
        PlayerSDK.SECURE_SURFACE_VIEW_DISABLED = true
        PlayerSDK.ENABLE_MAX_REF_FRAME_WORKAROUND = true
        val license = context.getString(R.string.branovex_license)
        if (okHttpClient != null) {
            // The OkHttp plugin is registered only when a client is given, and always before
            // PlayerSDK.init.
            PlayerSDK.register(OkHttpPlugin(okHttpClient.newBuilder()))
        }
        PlayerSDK.init(context.applicationContext, SimpleLicenseLoader(license))
        appContext = context.applicationContext
    }

    /**
     * All items available in the playing queue. If this is updated, playback will be stopped.
     */
    var playerItems: MutableList<MedialaanPlayerItem> = playerItems
        set(value) {
            // Playback is stopped before the queue is swapped.
            stop()
            // The queue keeps its own copy. Listeners get the list that was passed in.
            field = value.toMutableList()

            playerListeners.forEach { it.onPlayerItemListChanged(value) }
        }

    /**
     * Defines what should happen when playback is finished, set to autoplay next item by default.
     */
    var actionAtItemEnd: MedialaanPlayerActionAtItemEnd = MedialaanPlayerActionAtItemEnd.PlayNext

    /**
     * Array to keep track of [MedialaanPlayerEventListener] instances
     */
    val playerListeners: MutableList<MedialaanPlayerEventListener> = mutableListOf()
    /**
     * The playback state, keeps track of the current state and can be used to react upon these state changes
     * This value only changes if the actual player state changes.
     */
    var playbackState: MedialaanPlayerPlaybackState = MedialaanPlayerPlaybackState.None
    // Track the buffering state
    private var isBuffering = false
    // Track the last Buffering timestamp, used to check if buffering takes too long
    private var bufferingStartTime: Long = -1
    // Track if a follow up item is currently being requested
    private var requestingFollowUpItem = false
    /**
     * This loader is preloaded for the upcoming item and is consumed by videoCompleted.
     */
    var nextPlayerItemLoader: MedialaanPlayerItemLoader? = null
    var account: MedialaanPlayerAccount? = null
    /**
     * The current [MedialaanPlayerItem] that is active
     */
    val currentPlayerItem: MedialaanPlayerItem?
        get() = currentPlayerItemLoader?.playerItem

    /**
     * Checks to see if the currently playing asset is a live stream or not.
     */
    val isLive: Boolean
        get() = getPlayerController()?.isLive ?: false

    /**
     * If, and only if, the current playback item is a Live stream, this value will be the live edge position
     * at the time this value was last checked.
     */
    val liveEdgePosition: Int?
        get() = if (isLive) {
            (((getPlayerController()?.duration ?: 0) / 1_000_000) - ((getPlayerController()?.liveEdgeLatency ?: 0) / 1_000)).toInt()
        } else {
            // Without a live edge, seekTo clamps to duration instead.
            null
        }

    /**
     * Returns the current player blackout points, is specifically related to the current player item
     */
    private val blackoutPoint: Int?
        get() = if (isLive) {
            currentPlayerItem?.blackout
        } else {
            null
        }

    /**
     * If the player is playing content that has a blackout point,
     * the minimal position will be equal to the blackout point at the time that the stream went live.
     */
    val minPosition: Int
        get() {
            val blackout = blackoutPoint

            // The value is the live edge minus the blackout point, never below 0. For example, a
            // live edge of 3590 s and a blackout of 600 give 2990.
            return (if (blackout != null) { (liveEdgePosition ?: blackout) - blackout } else { 0 }).coerceAtLeast(0)
        }

    /**
     * Current playback position, value is not cached so should always be up to date to current playback position
     */
    val position: Int
        get() = if (getPlayerController() != null) { ((getPlayerController()?.position ?: 0) / 1_000_000).toInt() } else { 0 }

    /**
     * Current playback duration, value is not cached so should always be up to date to current playback position
     */
    val duration: Int
        get() = ((getPlayerController()?.duration ?: 0) / 1_000_000).toInt().let { if (isLive) { maxOf(currentPlayerItem?.duration ?: 0, it) } else { it } }

    /**
     * Checks to see if [playbackState] is set to [MedialaanPlayerPlaybackState.AdsPlaying] or [MedialaanPlayerPlaybackState.Playing]
     */
    fun isPlaying(): Boolean =
        playbackState == MedialaanPlayerPlaybackState.AdsPlaying || playbackState == MedialaanPlayerPlaybackState.Playing

    /**
     * Sets and returns a [PlayerView] that can be used to show the player
     *
     * @param context The [Context] in which this container will be displayed
     */
    fun setPlayerContainer(context: Context): View {
        return PlayerView(context).also { v ->
            this.playerView = v
            val controller = getPlayerController()

            // The video surface is hidden while ads are playing or paused, so the ad view shows.
            v.setSurfaceVisibility(playbackState != MedialaanPlayerPlaybackState.AdsPlaying && playbackState != MedialaanPlayerPlaybackState.AdsPaused)

            if (controller != null) {
                // Set up video display
                v.setScalingMode(0)
                // Force a 16:9 aspect ratio through the non-public setter
                try {
                    // setAspectRatio is not public here and is called through reflection. On
                    // failure the error is only logged and the view keeps its default ratio.
                    val method = PlayerView::class.java.getDeclaredMethod("setAspectRatio", Float::class.javaPrimitiveType)
                    method.isAccessible = true
                    // 16/9 is about 1.778.
                    method.invoke(v, 16.toFloat() / 9f)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                v.playerController = controller
                // The surface is prepared only when the controller already has an open player.
                if (controller.player != null) {
                    v.prepareSurface()
                }
            }
        }
    }

    /**
     * Starts playing the selected item, will auto load if not previously loaded or check if it can be resumed if playback was paused
     */
    fun play() {
        // Check to see if the current player item is valid
        currentPlayerItemLoader?.also { i ->
            if (i.streamProvider == null || i.providerError != null) {
                playbackState = MedialaanPlayerPlaybackState.Buffering
                loadProviderSet(i)
            } else {
                if (!i.hasStartedPlayback) {
                    playAsset(i)
                } else {
                    if ((playbackState == MedialaanPlayerPlaybackState.AdsPaused || playbackState == MedialaanPlayerPlaybackState.AdsPlaying) && currentPlayerItemLoader?.adProvider != null) {
                        // If the current Ad Provider is still valid, continue ad playback
                        if (!(currentPlayerItemLoader?.adProvider?.resumeAdvertisements() ?: false)) {
                            // Ad playback cannot be resumed.
                            // This should force to start the complete load of the asset again.
                            playbackState = MedialaanPlayerPlaybackState.None
                            // With the state reset to None the ad branch is skipped on the retry,
                            // so this recursion runs once and goes to the reopen or resume branch.
                            play()
                        } else {
                            playbackState = MedialaanPlayerPlaybackState.AdsPlaying

                            playerListeners.forEach { it.onVideoPlaying() }

                            // If there is no adContentView, the ads are rendered by the player itself, so resume the player
                            if (adContentView == null) {
                                getPlayerController()?.play()
                            }
                        }
                    } else if (getPlayerController()?.player == null || getPlayerController()?.playerState == PlayerController.State.Buffering && bufferingStartTime + 5000 < System.currentTimeMillis()) {
                        // There is no player or buffering got stuck, so the stream is opened again
                        getPlayerController()?.release()
                        // The asset is asserted non-null. A loader that reached this point without
                        // a playerAsset throws here.
                        i.playerAsset!!.let { playerAsset ->
                            val bundle          = playerAsset.asBranovexBundle(previousPosition)
                            val drmConfiguration = i.drmProvider?.drmConfiguration
                            if (drmConfiguration != null) {
                                bundle.putParcelable("INTENT_DRM_CONFIGURATION", drmConfiguration)
                            }

                            // A failed open is reported, but autoplay is still attempted below.
                            try {
                                getPlayerController()?.open(bundle)
                            } catch (ex: Exception) {
                                handleError(ex)
                            }

                            if (i.playerAsset?.autoPlay == true) {
                                getPlayerController()?.play()
                            }
                        }
                    } else {
                        if (getPlayerController()?.playerState == PlayerController.State.Finished) {
                            // A finished stream would not play again without going back to 0.
                            // Repeat in videoCompleted relies on this.
                            getPlayerController()?.position = 0 // If player is finished, reset position to 0
                        }
                        getPlayerController()?.play()
                    }
                }
            }

            // Repeated requests do nothing while focus is already held.
            requestAudioFocus()
        }
    }

    /**
     * Called when user pauses playback.
     */
    fun pause() {
        // Calling pause while ads are paused keeps the AdsPaused state.
        if (playbackState == MedialaanPlayerPlaybackState.AdsPlaying) {
            // If [adContentView] is still visible, Ad playback is happening (not video skin content), so pause Ad playback
            if (adContentView != null) {
                currentPlayerItemLoader?.adProvider?.pauseAdvertisements()
            } else {
                // The ads are rendered by the player, pause the player
                getPlayerController()?.pause()
            }

            playbackState = MedialaanPlayerPlaybackState.AdsPaused

            playerListeners.forEach { it.onVideoPaused() }
        } else if (playbackState != MedialaanPlayerPlaybackState.AdsPaused) {
            playbackState = MedialaanPlayerPlaybackState.Paused
            getPlayerController()?.pause()
        }

        // Focus is kept during a transient focus loss.
        abandonAudioFocus()
    }

    /**
     * Stops playback of anything that is currently running and remove information about the currently active item.
     * A new item has to be selected and played from scratch by the player.
     */
    fun stop() {
        // Analytics... done. Tracked while the item and its controller's position are still there.
        trackEvent(MedialaanPlayerEvent.VideoPlayerClosed)

        // stop() destroys and releases the controller, then clears it from the cache and the view,
        // so the next access builds a new controller.
        getPlayerController()?.destroy()
        getPlayerController()?.release()
        playerController = null
        playerView?.setPlayerController(null)

        // Reset, playback should be stopped now.
        currentPlayerItemLoader?.adProvider?.stopAdvertisements() // Free your Ad object
        // Clearing the loader makes currentPlayerItem null from here on, which also stops
        // trackEvent.
        currentPlayerItemLoader = null
        nextPlayerItemLoader = null

        // Playback has ended, so the audio focus should abandoned
        shouldKeepAudioFocus = false
        abandonAudioFocus()
    }
    /**
     * Seeks any media item that supports seeking functionality.
     * If seeking is not supported, no action will be taken.
     *
     * @param timeInMs The position that the playback should be changed to.
     */
    fun seekTo(timeInMs: Long) {
        currentPlayerItem?.also {
            if (it.canSeek) {
                // Only do something if seeking is available
                val t = maxOf(minPosition * 1_000L, minOf(timeInMs, (liveEdgePosition ?: duration) * 1_000L))

                getPlayerController()?.let { pc ->
                    // Significant is 1 second, less than that results in inaccurate seek positions
                    if (abs((t * 1_000L) - pc.position) > (1_000L * 1_000L)) {
                        // The controller position is in microseconds, so milliseconds are
                        // multiplied by 1_000.
                        pc.position = t * 1_000L
                        // Listeners and the ad provider are told at once, before the player
                        // reports the new position.
                        onPlaybackPositionChanged(t)
                    }
                }
            }
        }
    }

    override fun onPlaybackPositionChanged(timeInMs: Long) {
        // The ad provider receives whole seconds.
        currentPlayerItemLoader?.adProvider?.onStreamPlaybackPositionChanged((timeInMs / 1_000).toInt())
        playerListeners.forEach { it.onTimeChanged(timeInMs) }

        // This is stored in seconds, not milliseconds, and is used as the reopen position.
        previousPosition = timeInMs / 1_000
        // Check if we need to prepare the next item as well
        val totalDuration = (getPlayerController()?.duration ?: 0) / 1_000
        // This runs on every position update in the last 20 s. For example, a 600_000 ms item
        // triggers from 580_001 ms on. The guards in prepareNextItem keep it from loading twice. A
        // duration of 0 never triggers it.
        if (totalDuration > 0 && totalDuration < timeInMs + (20 * 1_000)) {
            prepareNextItem()
        }

        val progress = timeInMs.toFloat() / totalDuration.toFloat()
        // Check the current playback position (only forward progress and progress related events should be tracked)
        if (totalDuration > 0 && progress > trackingProgressPosition && playbackState != MedialaanPlayerPlaybackState.Paused) {
            // Each milestone fires once per item, because it needs the stored progress to be below
            // it. A jump from 5% to 60% fires 10, 25 and 50 together.
            if (progress >= 0.1f && trackingProgressPosition < 0.1f) { trackEvent(MedialaanPlayerEvent.Viewed10pct) }
            if (progress >= 0.25f && trackingProgressPosition < 0.25f) { trackEvent(MedialaanPlayerEvent.Viewed25pct) }
            if (progress >= 0.5f && trackingProgressPosition < 0.5f) { trackEvent(MedialaanPlayerEvent.Viewed50pct) }
            if (progress >= 0.75f && trackingProgressPosition < 0.75f) { trackEvent(MedialaanPlayerEvent.Viewed75pct) }
            if (progress >= 0.9f && trackingProgressPosition < 0.9f) { trackEvent(MedialaanPlayerEvent.Viewed90pct) }

            // Store the new value
            trackingProgressPosition = progress
        }
    }

    /**
     * This is reset when an item becomes current: in playItem, loadItemLoader and videoCompleted.
     */
    private var trackingProgressPosition: Float = 0.0f

    /**
     * Checks if the next item has to be prepared based on the current item and the player items list
     */
    private fun prepareNextItem() {
        // Only prepare an item if the next or previous item should be played
        if (actionAtItemEnd == MedialaanPlayerActionAtItemEnd.PlayPrevious || actionAtItemEnd == MedialaanPlayerActionAtItemEnd.PlayNext) {
            // This is -1 when the current item is not in the list.
            val index    = playerItems.indexOf(currentPlayerItem)
            val reverse  = actionAtItemEnd == MedialaanPlayerActionAtItemEnd.PlayNext
            // With PlayNext this is index + 1. With PlayPrevious it is index - 1, floored at 0.
            // For index 2 that gives 3 or 1.
            val previous = maxOf(0, index + if (reverse) 1 else -1)
            // A follow-up item goes after the current item for PlayNext. For PlayPrevious it goes
            // at the current index, which pushes the current item one place back.
            val next     = index + if (reverse) 1 else 0

            // If there is no next item, generate a follow up item (if allowed)
            if (!requestingFollowUpItem && nextPlayerItemLoader == null) {
                // Without a current item the call yields null and the flag keeps its value.
                requestingFollowUpItem = currentPlayerItem?.requestFollowUpItem(appContext, this, account) { item ->
                    requestingFollowUpItem = false
                    item?.let {
                        // Add the next item to the list and reload properties for player
                        playerItems.add(next, item)

                        playerListeners.forEach { it.onPlayerItemListChanged(playerItems) }

                        // If playback hasn't started, start playback of this item, otherwise load and enqueue
                        if (playbackState == MedialaanPlayerPlaybackState.None) {
                            // If nothing is playing, the follow-up item becomes current and
                            // autoplays. Otherwise it is only prefetched as the next loader.
                            loadItemLoader(it, autoPlay = true)
                        } else {
                            loadItemLoader(it, autoPlay = false, isConcurrentRequest = true)
                        }
                    }
                } ?: requestingFollowUpItem
            }

            // A list neighbour is preloaded only when no follow-up request was started and nothing
            // is prefetched yet.
            if (!requestingFollowUpItem && nextPlayerItemLoader == null) {
                // This makes sure playerWrapper exists, since loadItemLoader asserts it is
                // non-null.
                getPlayerController() // Make sure a player controller is available
                // An index outside the list prefetches nothing.
                playerItems.getOrNull(previous)?.let {
                    // If we are asking for the follow up, we will first create a concurrent request
                    loadItemLoader(it, autoPlay = false, isConcurrentRequest = true)
                }
            }
        }
    }

    private fun loadItemLoader(item: MedialaanPlayerItem, autoPlay: Boolean, isConcurrentRequest: Boolean = false) {
        // Prefetched loaders do not announce a current item change.
        if (!isConcurrentRequest) {
            // Send an update to the player listeners, the item has already been set and will start shortly
            playerListeners.forEach { it.onCurrentItemChanged(item) }
        }

        // Properties are prepared, set up all info objects that will be passed to the player
        val loader = MedialaanPlayerItemLoader(activity ?: appContext, item, playerWrapper!!, account)
        if (isConcurrentRequest) {
            nextPlayerItemLoader = loader
        } else {
            currentPlayerItemLoader = loader
            // A new current item must not resume from the previous item's position or progress.
            previousPosition = null
            trackingProgressPosition = 0.0f
        }

        loadProviderSet(loader)
    }

    private fun loadProviderSet(itemLoader: MedialaanPlayerItemLoader) {
        // When an account is required but missing, only onSignInRequired is sent. The loader stays
        // without providers, so a later play() tries loading again.
        val item = itemLoader.playerItem
        // Check if item requires authentication
        if (item.requiresAccount && account == null) {
            // Skip the loading of advertisements etc as this item will require user sign in
            playerListeners.forEach { it.onSignInRequired(item) }
        } else {
            // Set the current accounts to the asset loader
            itemLoader.account = account

            // Use the item loader object to generate the internal providers and pass the assets to the player
            itemLoader.loadProviderSet { success, error ->
                // Only use the loader if it has not previously been replaced and if the playback state has not been set to pause
                if (itemLoader === currentPlayerItemLoader && playbackState != MedialaanPlayerPlaybackState.Paused) {
                    // Loader is ready for playback
                    if (success) {
                        // Callbacks from a replaced loader or a prefetched next loader are
                        // dropped, so only the current loader can start playback here.
                        playAsset(itemLoader)
                    } else {
                        // There was an error inside one of the providers
                        error?.also { handleError(it) }
                    }
                }
            }
        }
    }

    /**
     * Selects the item at [index] and loads it for playback.
     * Throws an [IllegalStateException] if there is no item at that index.
     */
    @Throws(IllegalStateException::class)
    fun playItem(index: Int = 0) {
        val item = playerItems.getOrNull(index)

        if (item != null) {
            // Asking for the item that is already current is a no-op. The comparison is by
            // identity.
            if (item !== currentPlayerItem) {
                // Load and wait for ready status
                getPlayerController()?.release()

                // Stop ads if they are playing
                if (playbackState == MedialaanPlayerPlaybackState.AdsPlaying) {
                    currentPlayerItemLoader?.adProvider?.stopAdvertisements()
                }

                // Progress milestones start over for the new item.
                trackingProgressPosition = 0.0f

                loadItemLoader(item, autoPlay = true)

                playbackState = MedialaanPlayerPlaybackState.Buffering

                // With isBuffering set, the next non-buffering player state sends
                // onStuckBufferingEnd.
                isBuffering = true
                for (listener in playerListeners) {
                    listener.onStuckBufferingStart()
                }
            }
        } else {
            throw IllegalStateException("Item at index $index not found, unable to start playback")
        }

    }

    /**
     * Adds a player item to position [index] (or to the end of the list if `index` is left blank)
     */
    @JvmOverloads
    fun addPlayerItem(playerItem: MedialaanPlayerItem, index: Int = playerItems.size, startPlayback: Boolean = false) {
        // The index must be between 0 and size, or MutableList.add throws. The default is read at
        // call time, so it appends.
        playerItems.add(index, playerItem)
        playerListeners.forEach { it.onPlayerItemListChanged(playerItems) }

        if (startPlayback) {
            playItem(index = index)
        }
    }

    /**
     * Removes all player items from the queue. If playback is running, it will be stopped.
     */
    fun clearPlayerItems() {
        // Items are cleared before stop(), so listeners receive the same, now empty, list.
        playerItems.clear()
        stop()
        playerListeners.forEach { it.onPlayerItemListChanged(playerItems) }
    }

    private fun playAsset(itemLoader: MedialaanPlayerItemLoader) {
        // Switching loaders releases the stream of the previous one.
        if (itemLoader != currentPlayerItemLoader) {
            getPlayerController()?.release() // Release the previous stream
        }
        if (currentPlayerItemLoader != itemLoader) {
            // Refresh the current item loader
            currentPlayerItemLoader = itemLoader
            previousPosition = null
        }

        // Prepare advertisements if supported
        val adProvider = itemLoader.adProvider
        var shouldPlay = true

        // Analytics... done.
        trackEvent(MedialaanPlayerEvent.Play)

        // The stream is always released here. With no player, play() takes the reopen branch and
        // opens the asset with previousPosition as the start point.
        getPlayerController()?.release()

        playerListeners.forEach { it.onCurrentItemChanged(itemLoader.playerItem) }

        // Set up advertisements
        if (adProvider != null) {
            val parent = activity
            // Both ad checks return before hasStartedPlayback is set, so a later play() runs
            // playAsset again once the activity and container exist.
            if (parent == null) {
                handleError(MedialaanPlayerError(ERROR_AD_PROVIDER_MISSING_ACTIVITY, "A valid Activity is required for ad playback. Pass the current activity to MedialaanPlayer.activity"))
                return
            }
            val container = adContainer
            if (container == null) {
                handleError(MedialaanPlayerError(ERROR_AD_PROVIDER_MISSING_VIEW, "A valid View is required for ad playback. Pass a container to MedialaanPlayer.adContainer"))
                return
            }

            // A null view means the player itself renders the ads. pause, play and onStateChanged
            // check for that.
            adContentView = adProvider.setAdContainer(parent, container)

            // Register listener to track ad progress
            adProvider.eventListener = this

            // Prepare Ads, a cue point might be available here to resume playback to
            shouldPlay = adProvider.onStreamLoaded()
        }

        // This must be set before play(). Otherwise play() would route back into playAsset and
        // recurse.
        itemLoader.hasStartedPlayback = true
        // A false result from onStreamLoaded means the ad provider plays first. Content then
        // starts through onResumeStream.
        if (shouldPlay) {
                play()

                // Analytics... done.
                trackEvent(MedialaanPlayerEvent.Playing)
        }

        requestAudioFocus()
    }

    override fun onError(error: BranovexPlayerException) {
        // Errors about a missing text renderer are ignored
        if (error.message?.contains("No renderer found for content type: Text") == true) return

        handleError(error)
    }

    private fun handleError(error: Throwable) {
        // Error handler will always check for network state.
        val connectivityManager: ConnectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo                              = connectivityManager.activeNetworkInfo
        val isConnected                              = networkInfo != null && networkInfo.isConnected

        // Errors from other sources are wrapped with code 5_001.
        val err = error as? MedialaanPlayerError ?: MedialaanPlayerError(ERROR_PLAYER_BRANOVEX, error)
        // Without a connection every error is wrapped in code 1, whatever its cause.
        val networkError = if (!isConnected) { MedialaanPlayerError(ERROR_OFFLINE, err) } else { err }

        /**
         * Listeners are always notified on the main thread
         */
        val notifyToListener: () -> Unit = {
            playerListeners.forEach { it.onVideoError(networkError) }
        }
        // Listeners may touch views, so calls from other threads are posted to the main looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Handler(Looper.getMainLooper()).post {
                notifyToListener()
            }
        } else {
            notifyToListener()
        }
    }

    override fun onStateChanged(state: PlayerController.State) {
        ServiceProvider.get(LoggingService::class.java).log("New player state: $state")

        // If an advertisement is currently playing, don't change the playback state.
        if (playbackState == MedialaanPlayerPlaybackState.AdsPlaying || playbackState == MedialaanPlayerPlaybackState.AdsPaused) {
            // While ads run, the player state drives the ad state only when the player renders the
            // ads. The early return also leaves the buffering flags alone.
            if (adContentView == null) {
                playbackState = if (state == PlayerController.State.Playing) { MedialaanPlayerPlaybackState.AdsPlaying } else { MedialaanPlayerPlaybackState.AdsPaused }
            }
            return
        }

        when (state) {
            PlayerController.State.Buffering -> {
                isBuffering        = true
                // play() reopens the stream when buffering has lasted more than 5000 ms from this
                // time.
                bufferingStartTime = System.currentTimeMillis()
                playbackState      = MedialaanPlayerPlaybackState.Buffering

                playerListeners.forEach { it.onStuckBufferingStart() }
            }
            PlayerController.State.Playing -> {
                playbackState = MedialaanPlayerPlaybackState.Playing

                playerListeners.forEach { it.onVideoPlaying() }

                // Inform the ad provider that play has resumed from pause
                currentPlayerItemLoader?.adProvider?.onStreamPlaying()
            }
            PlayerController.State.Pausing -> {
                playbackState = MedialaanPlayerPlaybackState.Paused

                playerListeners.forEach { it.onVideoPaused() }

                // Inform the ad provider that play has been paused
                currentPlayerItemLoader?.adProvider?.onStreamPaused()
            }
            PlayerController.State.Finished -> {
                playbackState = MedialaanPlayerPlaybackState.None

                // Analytics... done.
                trackEvent(MedialaanPlayerEvent.Completed)

                // Inform the ad provider that the current stream has finished playback so any Ads can be played.
                // If there is no ad provider, finish up the video immediately.
                if (currentPlayerItemLoader?.adProvider?.onStreamPlaybackFinished() != false) {
                    // No ad provider gives null, which is not false, so the video completes at
                    // once. False means the provider still has ads to play, and onAllAdsFinished
                    // completes later.
                    videoCompleted()
                }
            }
            else -> {}
        }

        // Buffering state has ended
        if (isBuffering && state != PlayerController.State.Buffering) {
            // Any state other than buffering ends a buffering period, including states the when
            // ignores.
            isBuffering   = false
            bufferingStartTime  = -1

            playerListeners.forEach { it.onStuckBufferingEnd() }
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int, videoAspectRatio: Float) {
        /* Not needed for this implementation */
    }

    override fun onSeekTo(timeUs: Long) {
        /* Not needed for this implementation */
    }

    override fun onDurationChanged(durationUs: Long) {
        /* Not needed for this implementation */
    }

    override fun onFullyBuffered() {
        /* Not needed for this implementation */
    }

    override fun onDisplayChanged(displayInfo: DisplayInfo?, isOpen: Boolean) {
        /* Not needed for this implementation */
    }

    override fun onSeekRangeChanged(seekStartUs: Long, seekEndUs: Long) {
        /* Not needed for this implementation */
    }

    override fun onPlayerModelChanged() {
        /* Not needed for this implementation */
    }

    override fun onAdGroupStart(group: MedialaanPlayerAdGroup) {
        // Ads are going to play... set the player in an Ad state
        // Check to see if the buffer timeout changed state
        if (isBuffering) {
            // The ad group start closes any open buffering period, since ad states skip the check
            // in onStateChanged.
            isBuffering        = false
            bufferingStartTime = -1

            playerListeners.forEach { it.onStuckBufferingEnd() }
        }

        // Content is hidden and paused only when ads render in their own view.
        if (adContentView != null) {
            // There is an ad container, so switch the ad container's visibility.

            (playerView?.parent as? ViewGroup)?.nestedVisibility = View.GONE
            playerView?.setSurfaceVisibility(false)

            adContentView?.nestedVisibility = View.VISIBLE
            getPlayerController()?.pause()
        }

        playbackState = MedialaanPlayerPlaybackState.AdsPlaying

        playerListeners.forEach { (it as? MedialaanPlayerAdEventListener)?.onAdGroupStart(group) }

        trackEvent(MedialaanPlayerEvent.AdGroupStarted)
    }

    override fun onAdGroupFinish(group: MedialaanPlayerAdGroup) {

        adContentView?.nestedVisibility = View.GONE
        playerView?.setSurfaceVisibility(true)

        (playerView?.parent as? ViewGroup)?.nestedVisibility = View.VISIBLE

        // The state is set to Playing without checking the player state.
        playbackState = MedialaanPlayerPlaybackState.Playing

        playerListeners.forEach { (it as? MedialaanPlayerAdEventListener)?.onAdGroupFinish(group) }

        trackEvent(MedialaanPlayerEvent.AdGroupCompleted)
    }

    override fun onAdStarted(ad: MedialaanPlayerAd) {
        playerListeners.forEach { (it as? MedialaanPlayerAdEventListener)?.onAdStarted(ad) }

        // Analytics... done.
        trackEvent(MedialaanPlayerEvent.AdStarted)
    }

    override fun onAdFinished(ad: MedialaanPlayerAd) {
        playerListeners.forEach { (it as? MedialaanPlayerAdEventListener)?.onAdFinished(ad) }

        // Analytics... done.
        trackEvent(MedialaanPlayerEvent.AdCompleted)
    }

    override fun onAdPositionChanged(ad: MedialaanPlayerAd) {
        playerListeners.forEach { (it as? MedialaanPlayerAdEventListener)?.onAdPositionChanged(ad) }
    }

    override fun onResumeStream() {
        // A missing player means play() will reopen the stream, which counts as a new Playing
        // event.
        if (getPlayerController()?.player == null) {
            // Prepare playback and start play.
            // Analytics... done.
            trackEvent(MedialaanPlayerEvent.Playing)
        }

        play()
    }

    override fun onAllAdsFinished() {
        // Ads finished, playback can be marked as ended
        videoCompleted()
    }

    private fun videoCompleted() {
        playbackState   = MedialaanPlayerPlaybackState.None
        // A repeat or the next item starts from the beginning.
        previousPosition = null

        playerListeners.forEach { it.onVideoCompleted() }

        // Analytics... done.
        trackEvent(MedialaanPlayerEvent.Finished)

        when (actionAtItemEnd) {
            // The state is None and the player is Finished, so play() rewinds to 0 and plays.
            MedialaanPlayerActionAtItemEnd.Repeat -> play()
            MedialaanPlayerActionAtItemEnd.Pause  -> return //Do nothing
            else -> {
                // Without a prefetched loader, playback stays ended.
                nextPlayerItemLoader?.also {
                    trackingProgressPosition = 0.0f
                    // A loader that is still loading becomes current without playing. Its
                    // loadProviderSet callback then passes the identity check and starts it.
                    if (it.isLoading) {
                        // Asset is still loading, wait for it to be finished
                        currentPlayerItemLoader = nextPlayerItemLoader
                    } else {
                        playAsset(it)
                    }
                }

                // This is cleared so prepareNextItem can prefetch for the item that follows.
                nextPlayerItemLoader = null
            }
        }
    }

    private fun requestAudioFocus() {
        if (hasAudioFocus) return // Don't take twice

        val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        try {
            // Take audio focus
            val focusResult = audioManager?.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            // Only a granted request counts. A denied request is tried again on the next play().
            hasAudioFocus    = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            // A failure to take audio focus is ignored
        } catch (ignored: SecurityException) { }
    }

    private fun abandonAudioFocus() {
        // This is set only during a transient focus loss, so pause() keeps the focus registration.
        if (shouldKeepAudioFocus) return

        val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        try {
            hasAudioFocus = false
            audioManager?.abandonAudioFocus(this)
            // A failure to abandon audio focus is ignored
        } catch (ignored: SecurityException) { }
    }

    //region audio focus change listener
    override fun onAudioFocusChange(focusChange: Int) {
        if (!hasAudioFocus) return // Not running

        // Without an activity, playback is not changed here and focus is given up.
        if (activity == null) {
            shouldKeepAudioFocus = false
            abandonAudioFocus()
            return
        }

        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                shouldKeepAudioFocus = false
                getPlayerController()?.setVolume(1.0f)

                // Gaining focus resumes playback unless content or ads are already playing.
                if (playbackState != MedialaanPlayerPlaybackState.Playing && playbackState != MedialaanPlayerPlaybackState.AdsPlaying) {
                    // Start Playback
                    play()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS -> {
                // We don't have audio focus any more, pause playback
                // On a transient loss the audio focus is kept so it can be returned
                if (playbackState != MedialaanPlayerPlaybackState.None && playbackState != MedialaanPlayerPlaybackState.AdsPaused && playbackState != MedialaanPlayerPlaybackState.Paused) {
                    // On a transient loss the focus stays registered, so a later AUDIOFOCUS_GAIN
                    // resumes playback.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        shouldKeepAudioFocus = true
                    }
                    pause()
                    // The flag is cleared right after pausing, so a later pause or stop gives up
                    // focus.
                    shouldKeepAudioFocus = false
                }
            }
            // This won't pause the player but lower the volume
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // The volume is halved while ducking. AUDIOFOCUS_GAIN restores it to 1.0.
                getPlayerController()?.setVolume(0.5f)
            }
        }
    }
    // endregion

    // region debug information
    val debugInformation: String
        get() {
            var message = "Account\n"
            message += "-----------\n"
            message += account?.let { "UID: ${it.uid}\n" } ?: "Not logged in\n"

            message += "\n"
            message += "\n"

            message += "Stream Provider\n"
            message += "----------------------\n"

            message += currentPlayerItemLoader?.streamProvider?.let {
                "Name: ${it.getStreamProviderName()}\n\n${it.getStreamProviderDebugInformation()}\n"
            } ?: "No Stream provider\n"

            message += "\n"
            message += "\n"

            message += "Ad Provider\n"
            message += "-----------------\n"

            message += currentPlayerItemLoader?.adProvider?.let {
                "Name: ${it.getAdProviderName()}\n\n${it.getAdProviderDebugInformation()}\n"
            } ?: "No ad provider\n"

            message += "\n"
            message += "\n"

            return message
        }
    // endregion

    // region analytics

    /**
     * Sends the event to [MedialaanPlayerAnalytics] if there is a current player item
     */
    private fun trackEvent(event: MedialaanPlayerEvent) {
        // Events are only tracked when there is a current player item
        currentPlayerItem?.also {
            // Events are sent only while a current item exists.
            MedialaanPlayerAnalytics.trackPlayerEvent(event, this)
        }
    }
    // endregion analytics

    companion object {
        /**
         * Current version
         */
        val VERSION = "1.0.0"
    }
}
