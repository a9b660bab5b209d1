/*
 * Hosts a video player inside a support-library Fragment: it attaches the player's content and ad
 * views to the layout, wires the play/pause, seek, fullscreen, live and ad-click controls, and
 * mirrors player and ad callbacks into those views. A main-thread Handler runs the delayed work,
 * which is auto-hiding the controls overlay and entering fullscreen automatically, and onStop
 * cancels both runnables. Playback state is carried across stop/start and recreation through
 * storedPlaybackState and the saved bundle. On a configuration change the player instance itself
 * is handed to the next fragment through PlayerRef.player and is not stopped. Picture-in-picture
 * support builds 16:9 params with a source rect hint and a play or pause remote action, whose
 * broadcasts come back through a receiver registered between onStart and onStop.
 */
package co.selrania.android.medi.videoplayer.view

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.text.method.ScrollingMovementMethod
import android.util.Rational
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import co.selrania.android.medi.videoplayer.R
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalytics
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerEvent
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAd
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroup
import co.selrania.android.medi.videoplayer.core.enums.MedialaanPlayerPlaybackState
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdEventListener
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdProvider
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerEventListener
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerItem
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerViewListener
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer
import co.selrania.android.medi.videoplayer.player.nestedVisibility

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.util.Formatter

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import co.selrania.android.ui.util.requireView

/**
 * Subclasses may override prepareFinish, toggleControlsOverlay, updateTimeline, loadThumbnail,
 * onAdClicked and isFullscreen. Almost every method and several setters look up views through
 * requireView, so callbacks and setters that reach it must run while the fragment's view exists.
 */
open class MedialaanPlayerFragment : Fragment(), MedialaanPlayerEventListener,
        MedialaanPlayerAdEventListener, View.OnSystemUiVisibilityChangeListener {
    companion object {
        /**
         * Actions of the broadcasts sent by the picture-in-picture remote actions and handled by
         * pipBroadcastReceiver. The receiver is registered in onStart and unregistered in onStop,
         * so the PiP buttons only take effect between those two calls.
         */
        private const val PLAYER_ACTION_PLAY = "MedialaanPlayerFragment.PLAYER_ACTION_PLAY"
        private const val PLAYER_ACTION_PAUSE = "MedialaanPlayerFragment.PLAYER_ACTION_PAUSE"

        /**
         * Default for autoHideControlsDelay, in milliseconds: while playing, the controls hide
         * 2000 ms after they are shown.
         */
        private const val DEFAULT_HIDE_CONTROLS_DELAY = 2000L
    }

    /**
     * Both delayed runnables are posted to this main-looper handler, so they touch views on the UI
     * thread and can be cancelled with removeCallbacks before they fire.
     */
    private var playerHandler = Handler(Looper.getMainLooper())
    /**
     * Integer value of a MedialaanPlayerPlaybackState, captured in onStop or read from the saved
     * bundle in onViewCreated. onStart resumes playback when it equals Buffering, Playing or
     * AdsPlaying and then resets it to null, so each stored value is used at most once.
     */
    private var storedPlaybackState: Int? = null
    /**
     * Item last reported through onCurrentItemChanged; tryAutoFullscreen and cancelAutoFullscreen
     * compare it with itemToTryFullscreen to decide whether auto fullscreen belongs to the current
     * item.
     */
    private var currentItem: MedialaanPlayerItem? = null
    /**
     * Ad whose info is on screen, set by setAdInfo and cleared by onAdFinished. While it is null
     * the ad click button only records the AdClicked event.
     */
    private var currentAd: MedialaanPlayerAd? = null

    /**
     * Shows or hides both fullscreen buttons, the one in the content controls and the one in the
     * ad controls. Because the setter calls requireView, assigning it before the view exists
     * throws; onViewCreated applies the current value again when it wires the buttons.
     */
    var allowFullscreen: Boolean = true
        set(value) {
            requireView().findViewById<ImageButton>(R.id.lib_video_btn_fullscreen)?.visibility =
                    if (value) View.VISIBLE else View.GONE
            requireView().findViewById<ImageButton>(R.id.lib_video_ad_btn_fullscreen)?.visibility =
                    if (value) View.VISIBLE else View.GONE

            field = value
        }
    var immersiveOnFullscreen: Boolean = true

    /**
     * Keeps listener registration in step with the field: a non-null player gets this fragment
     * added to its playerListeners, and assigning null removes the fragment from the player held
     * until then.
     */
    var medialaanPlayer: MedialaanPlayer? = null
        set(newValue) {
            if (null == newValue) {
                field?.playerListeners?.remove(this)
            } else {
                newValue?.playerListeners?.add(this)
            }

            field = newValue
        }

    /**
     * Text for the info label. onViewCreated, onTimeChanged and onVideoPlaying show the label with
     * this text when it is non-null and hide it when null, which also replaces any message set by
     * onVideoError.
     */
    var customInfoMessage: String? = null

    /**
     * Milliseconds of playback before fullscreen is entered automatically; 0 or less disables it.
     * With 5000, fullscreen turns on 5 s after playback or an ad group starts, provided fullscreen
     * has not been set yet for the current item and the player is still playing.
     */
    var autoFullscreenDelay: Long = 0
    /**
     * Item for which auto fullscreen was last armed. When the current item differs,
     * tryAutoFullscreen resets toggledFullscreen, so each new item gets its own attempt.
     */
    private var itemToTryFullscreen: MedialaanPlayerItem? = null
    /**
     * Becomes true on every assignment to isFullscreen, whether by the user, by saved state or by
     * the auto runnable. Once true, tryAutoFullscreen schedules nothing, and onViewCreated skips
     * restoring fullscreen from the bundle.
     */
    private var toggledFullscreen = false

    /**
     * Assigning a listener immediately reports the current fullscreen state to it, so a new
     * listener starts in sync without querying isFullscreen.
     */
    var playerViewListener: MedialaanPlayerViewListener? = null
        set(value) {
            field = value

            value?.let {
                when {
                    this.isFullscreen -> it.onFullscreenEntered()
                    else -> it.onFullscreenExited()
                }
            }
        }

    /**
     * Runs autoFullscreenDelay ms after being posted. It checks every condition again because the
     * user may have toggled fullscreen or paused during the delay, and it switches to fullscreen
     * only while the player is still playing.
     */
    private val autoFullscreenRunnable = Runnable {
        if (autoFullscreenDelay > 0 && !this.isFullscreen && !toggledFullscreen) {
            medialaanPlayer?.let {
                if (it.isPlaying()) {
                    isFullscreen = true
                    toggledFullscreen = true
                }
            }
        }
    }

    /**
     * Uses toggleControlsOverlay to hide the overlay, but only when it is still shown and the
     * player is playing, so paused video keeps its controls visible.
     */
    private val hideControlsRunnable = Runnable {
        if (isControlsOverlayShown()) {
            medialaanPlayer?.let {
                if (it.isPlaying()) {
                    toggleControlsOverlay()
                }
            }
        }
    }

    /**
     * Delay in ms before shown controls auto-hide; hideControlsPostponed posts nothing when it is
     * 0 or less, which turns auto-hiding off.
     */
    var autoHideControlsDelay = DEFAULT_HIDE_CONTROLS_DELAY

    /**
     * Every view id looked up elsewhere in the fragment is searched in the hierarchy inflated
     * here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.lib_video_basicplayer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hands the ad container view from the layout to the player before the player's content
        // view is requested.
        medialaanPlayer?.adContainer = requireView().findViewById(R.id.lib_video_ad_container)

        // setPlayerContainer returns the view to place in the content container. The click
        // listeners that toggle the controls overlay are attached only when it returns a view, so
        // without a player tapping the video does nothing.
        medialaanPlayer?.setPlayerContainer(requireContext())?.let {
            requireView().findViewById<FrameLayout>(R.id.lib_video_content_container)?.addView(it)
            view.setOnClickListener {
                toggleControlsOverlay()
            }
            requireView().findViewById<View>(R.id.lib_video_click_container)?.setOnClickListener {
                toggleControlsOverlay()
            }
        }

        // The play/pause button's selected state means playing: a click on a selected button
        // pauses and a click on an unselected one plays. The Paused and Resume events are tracked
        // only when the call actually changes the playing state.
        requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.isSelected =
                medialaanPlayer?.isPlaying() == true
        requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.setOnClickListener {
            if (it.isSelected) {
                if (medialaanPlayer?.isPlaying() == true) {
                    trackPlayerEvent(MedialaanPlayerEvent.Paused)
                }
                medialaanPlayer?.pause()
            } else {
                if (medialaanPlayer?.isPlaying() == false) {
                    trackPlayerEvent(MedialaanPlayerEvent.Resume)
                }
                medialaanPlayer?.play()
            }
        }

        // Fullscreen is restored from the bundle only when nothing has set it yet, so a fullscreen
        // change made before the view was created takes precedence over the saved value.
        if (!toggledFullscreen) {
            savedInstanceState?.let {
                isFullscreen = it.getBoolean("isFullscreen")
            }
        }
        // Shared setup for both fullscreen buttons: visibility follows allowFullscreen and a click
        // calls toggleFullscreen.
        val toggleFullscreenFunction = { b: View ->
            b.visibility = if (allowFullscreen) View.VISIBLE else View.GONE
            b.setOnClickListener {
                toggleFullscreen()
            }
        }
        requireView().findViewById<ImageButton>(R.id.lib_video_btn_fullscreen)
                ?.let { toggleFullscreenFunction(it) }
        requireView().findViewById<ImageButton>(R.id.lib_video_ad_btn_fullscreen)
                ?.let { toggleFullscreenFunction(it) }

        // The loader spinner stays visible until the player reports playing; updateViewState later
        // sets it only from the Buffering state.
        requireView().findViewById<ProgressBar>(R.id.lib_video_progressbar_loader)?.visibility =
                if (medialaanPlayer?.isPlaying() == true) View.GONE else View.VISIBLE

        requireView().findViewById<Button>(R.id.lib_video_ad_btn_click)?.setOnClickListener {
            this.currentAd?.let {
                onAdClicked(it)
            }

            trackPlayerEvent(MedialaanPlayerEvent.AdClicked)
        }

        // The seek bar works in whole seconds, because onTimeChanged sets its max and progress in
        // seconds, while the player seeks in milliseconds.
        requireView().findViewById<CuePointSeekBar>(R.id.lib_video_seek_position)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var fromUser: Boolean = false
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                this.fromUser = fromUser
                requireView().findViewById<TextView>(R.id.lib_video_txt_current_time)?.text = formatTime(progress)

                // Drags are clamped between minPosition and liveEdgePosition, which default to 0
                // and Int.MAX_VALUE. With progress 500, minPosition 100 and liveEdgePosition 400,
                // newPos is 400: the bar is moved back to 400 and seekTo receives 400000 ms.
                // Setting progress here runs this callback again with fromUser false, so no second
                // seek is issued.
                if (fromUser) {
                    val newPos = min(max(progress, medialaanPlayer?.minPosition ?: 0), medialaanPlayer?.liveEdgePosition
                            ?: Int.MAX_VALUE)
                    if (seekBar.progress != newPos) {
                        seekBar.progress = newPos
                    }
                    medialaanPlayer?.seekTo(newPos * 1000L)
                }
            }

            // Pauses while the user drags and remembers whether playback was running, so
            // onStopTrackingTouch resumes only in that case. Removing the hide runnable keeps the
            // controls on screen during the drag.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isUserSeeking = true
                wasPlayingBeforeSeek = medialaanPlayer?.isPlaying() == true
                medialaanPlayer?.pause()

                trackPlayerEvent(MedialaanPlayerEvent.WillSeek)
                playerHandler.removeCallbacks(hideControlsRunnable)
            }

            // After the drag, the auto-hide timer restarts only if playback actually resumed.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isUserSeeking = false
                if (wasPlayingBeforeSeek) {
                    medialaanPlayer?.play()
                }
                if (medialaanPlayer?.isPlaying() == true) {
                    hideControlsPostponed()
                }

                trackPlayerEvent(MedialaanPlayerEvent.DidSeek)
            }
        })
        // Hidden until onTimeChanged finds a live stream 30 s or more behind its live edge; a
        // click asks the player to seek to Int.MAX_VALUE milliseconds.
        requireView().findViewById<Button>(R.id.lib_video_btn_live)?.visibility = View.GONE
        requireView().findViewById<Button>(R.id.lib_video_btn_live)?.setOnClickListener {
            medialaanPlayer?.seekTo(Int.MAX_VALUE.toLong())
        }

        // The info label starts hidden unless customInfoMessage was set before the view was
        // created.
        if (null == customInfoMessage) {
            requireView().findViewById<TextView>(R.id.lib_video_txt_info)?.visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.lib_video_txt_info)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.lib_video_txt_info)?.text = customInfoMessage
        }


        // With a bundle, the saved playbackState is used; if that key is missing, the player's
        // current state is used, then a value kept from onStop, then -1, which matches no state in
        // onStart. Without a bundle the field becomes null.
        storedPlaybackState = savedInstanceState?.getInt("playbackState",
                medialaanPlayer?.playbackState?.value ?: storedPlaybackState ?: -1)

        updateViewState()
        // When the view is created during playback: in picture-in-picture the controls and
        // play/pause button are hidden at once, otherwise they auto-hide after
        // autoHideControlsDelay.
        if (medialaanPlayer?.isPlaying() == true) {
            if (supportIsInPictureInPictureMode()) {
                requireView().findViewById<FrameLayout>(R.id.lib_video_controls_container)
                        ?.visibility = View.INVISIBLE
                requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)
                        ?.visibility = View.INVISIBLE
            } else {
                hideControlsPostponed()
            }
        }

        // Cue markers are sized in pixels converted from dp: 1 dp margins and 2 dp wide marks.
        requireView().findViewById<CuePointSeekBar>(R.id.lib_video_seek_position)?.setCueMargins(
                requireView().findViewById<CuePointSeekBar>(R.id.lib_video_seek_position).dp2px(1f))
        requireView().findViewById<CuePointSeekBar>(R.id.lib_video_seek_position)?.setCueWidth(
                requireView().findViewById<CuePointSeekBar>(R.id.lib_video_seek_position).dp2px(2f))
    }

    /**
     * Shows the ad controls while the player state is AdsPlaying or AdsPaused and the content
     * controls otherwise. In picture-in-picture buttons become INVISIBLE, keeping their layout
     * space, not GONE. Runs after item changes, at the end of an ad group and on each ad position
     * change.
     */
    private fun updateViewState() {
        medialaanPlayer?.let {
            if (it.playbackState == MedialaanPlayerPlaybackState.AdsPlaying
                    || it.playbackState == MedialaanPlayerPlaybackState.AdsPaused) {
                requireView().findViewById<FrameLayout>(R.id.lib_video_controls_container)?.visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.lib_video_ad_controls_container)?.visibility = View.VISIBLE

                if (supportIsInPictureInPictureMode()) {
                    requireView().findViewById<ImageButton>(R.id.lib_video_ad_btn_fullscreen)?.visibility = View.INVISIBLE
                    requireView().findViewById<Button>(R.id.lib_video_ad_btn_click)?.visibility = View.INVISIBLE
                    requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<ImageButton>(R.id.lib_video_ad_btn_fullscreen)?.visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.lib_video_ad_btn_click)?.visibility = View.VISIBLE
                }
            } else {
                if (supportIsInPictureInPictureMode()) {
                    requireView().findViewById<FrameLayout>(R.id.lib_video_controls_container)?.visibility = View.INVISIBLE
                    requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.lib_video_controls_container)?.visibility = View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.visibility = View.VISIBLE
                }
                requireView().findViewById<FrameLayout>(R.id.lib_video_ad_controls_container)?.visibility = View.GONE
            }

            // The play/pause selection always mirrors isPlaying, and the spinner shows only while
            // the state is Buffering.
            requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.isSelected =
                    medialaanPlayer?.isPlaying() == true
            requireView().findViewById<ProgressBar>(R.id.lib_video_progressbar_loader)?.visibility =
                    when {
                        it.playbackState == MedialaanPlayerPlaybackState.Buffering -> View.VISIBLE
                        else -> View.GONE
                    }
        }
    }

    /**
     * Keeps the overlay in step with the system bars. When the fullscreen flag is set, meaning the
     * status bar is hidden, while the overlay is shown, the overlay is hidden; when the flag is
     * cleared while the overlay is hidden, it is shown. The listener is registered only by
     * toggleControlsOverlay after immersive mode is switched on.
     */
    override fun onSystemUiVisibilityChange(visibility: Int) {
        if (((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) == isControlsOverlayShown()) {
            toggleControlsOverlay()
        }
    }

    /**
     * Without an assigned player, adopts the one left in PlayerRef.player, which onStop stores
     * during a configuration change, and clears that reference so the instance is taken only once.
     * The hosting Activity is then given to the player; onDetach removes it again.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (medialaanPlayer == null) {
            PlayerRef.player?.let {
                medialaanPlayer = it
            }
            PlayerRef.player = null
        }

        (context as? Activity)?.let {
            medialaanPlayer?.activity = it
        }
    }

    override fun onDetach() {
        super.onDetach()

        medialaanPlayer?.activity = null
    }

    override fun onStart() {
        super.onStart()

        // Resumes playback after a stop or recreation only if the stored state was an active one;
        // a paused or unknown state leaves the player as it is.
        storedPlaybackState?.let { state ->
            when (state) {
                MedialaanPlayerPlaybackState.Buffering.value,
                MedialaanPlayerPlaybackState.Playing.value,
                MedialaanPlayerPlaybackState.AdsPlaying.value -> {
                    medialaanPlayer?.play()
                }
            }
        }
        storedPlaybackState = null

        // Registers for the PiP play and pause broadcasts; onStop unregisters the receiver.
        activity?.registerReceiver(pipBroadcastReceiver, IntentFilter().apply {
            addAction(PLAYER_ACTION_PLAY)
            addAction(PLAYER_ACTION_PAUSE)
        })
    }

    override fun onPause() {
        super.onPause()

        if (medialaanPlayer?.playbackState == MedialaanPlayerPlaybackState.AdsPlaying) {
            medialaanPlayer?.pause()
            medialaanPlayer?.play()
        }
    }

    /**
     * Remembers the playback state for onStart. During a configuration change the player keeps
     * playing content, only a running ad is paused, and the instance is parked in PlayerRef.player
     * for the recreated fragment; otherwise playback is paused.
     */
    override fun onStop() {
        super.onStop()

        storedPlaybackState = medialaanPlayer?.playbackState?.value

        if (activity?.isChangingConfigurations == true) {
            if (medialaanPlayer?.playbackState == MedialaanPlayerPlaybackState.AdsPlaying) {
                medialaanPlayer?.pause()
            }
            PlayerRef.player = medialaanPlayer
        } else {
            medialaanPlayer?.pause()
        }

        // Pending auto fullscreen and hide runnables are cancelled so they cannot fire after the
        // fragment has stopped.
        cancelAutoFullscreen()
        playerHandler.removeCallbacks(hideControlsRunnable)

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any exception here is ignored.
        try {
            activity?.unregisterReceiver(pipBroadcastReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Stops playback and leaves only the thumbnail over a transparent background, hiding the
     * content, ad and both control containers. The content and ad containers are hidden through
     * nestedVisibility.
     */
    open fun prepareFinish() {
        medialaanPlayer?.stop()
        requireView().findViewById<FrameLayout>(R.id.lib_video_content_container)?.let {
            it.nestedVisibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.lib_video_ad_container)?.let {
            it.nestedVisibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.lib_video_img_thumb)?.visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.lib_video_controls_container)?.visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.lib_video_ad_controls_container)?.visibility = View.GONE
        view?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * The fragment always stops listening. Unless the activity is changing configuration, the
     * player is also stopped, detached from the activity and released; during a configuration
     * change it survives for the next fragment.
     */
    override fun onDestroy() {
        super.onDestroy()

        medialaanPlayer?.playerListeners?.remove(this)

        if (!(activity?.isChangingConfigurations ?: false)) {
            medialaanPlayer?.stop()
            medialaanPlayer?.activity = null
            medialaanPlayer = null
        }
    }

    /**
     * Both keys are read back in onViewCreated: isFullscreen restores fullscreen and playbackState
     * seeds storedPlaybackState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("isFullscreen", this.isFullscreen)
        medialaanPlayer?.playbackState?.let {
            outState.putInt("playbackState", it.value)
        }
    }

    /**
     * Marks each ad group position on the seek bar as a cue point, passing null when the provider
     * has no ad groups. onTimeChanged calls it on every time update.
     */
    protected open fun updateTimeline(adProvider: MedialaanPlayerAdProvider) {
        requireView().findViewById<CuePointSeekBar>(R.id.lib_video_seek_position)?.setCuePoints(
                adProvider.adGroups?.map { it.position }?.toIntArray())
    }

    /**
     * The overlay counts as shown when either the controls container or the play/pause button is
     * shown, meaning the view and all its ancestors are visible and attached to a window.
     */
    fun isControlsOverlayShown(): Boolean = requireView().findViewById<FrameLayout>(R.id.lib_video_controls_container)
            ?.isShown == true || requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)
            ?.isShown == true

    /**
     * Flips the overlay and always cancels a pending auto-hide first. When the content controls
     * are GONE (updateViewState does this while ads play), or when showing in picture-in-picture,
     * only the play/pause button changes, and not even that in picture-in-picture.
     */
    open fun toggleControlsOverlay() {
        playerHandler.removeCallbacks(hideControlsRunnable)

        val newShownState = !isControlsOverlayShown()
        val newVisibility = when {
            newShownState -> View.VISIBLE
            else -> View.INVISIBLE
        }

        if (requireView().findViewById<FrameLayout>(R.id.lib_video_controls_container)?.visibility == View.GONE
                || newShownState && supportIsInPictureInPictureMode()) {
            if (!supportIsInPictureInPictureMode()) {
                requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.visibility = newVisibility
            }
            return
        }

        activity?.let {
            when {
                newShownState -> {
                    requireView().findViewById<FrameLayout>(R.id.lib_video_controls_container)?.visibility=View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.visibility = View.VISIBLE

                    // Bottom padding is used when the smallest screen width is above 600 dp or the
                    // device is in portrait; otherwise the inset goes on the right. Without a
                    // transparent navigation bar the padding is 0.
                    val navigationBarHeight = if (it.hasTransparentNavigation) it.navigationHeight else 0

                    requireView().findViewById<FrameLayout>(R.id.lib_video_controls_container)?.let {
                        when {
                            it.resources.configuration.smallestScreenWidthDp > 600
                                    || it.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT -> {
                                it.setPadding(0, 0, 0, navigationBarHeight) //set bottom padding
                            }
                            else -> {
                                it.setPadding(0, 0, navigationBarHeight, 0)
                            }
                        }
                    }

                    // A freshly shown overlay starts its own auto-hide timer.
                    hideControlsPostponed()
                }
                else -> {
                    requireView().findViewById<FrameLayout>(R.id.lib_video_controls_container)?.visibility=View.INVISIBLE
                    requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.visibility = View.INVISIBLE

                    // Hiding the controls while in fullscreen turns on immersive mode when
                    // immersiveOnFullscreen is true and starts listening for system UI changes, so
                    // the controls come back when the system bars reappear.
                    if (immersiveOnFullscreen) {
                        if (isFullscreen) {
                            it.immersiveMode = true
                            requireActivity().window.decorView.setOnSystemUiVisibilityChangeListener(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * True only while the seek bar is dragged. It stops onTimeChanged from moving the bar under
     * the finger, and together with wasPlayingBeforeSeek it keeps the play/pause button selected
     * while the drag has playback paused.
     */
    private var isUserSeeking = false
    private var wasPlayingBeforeSeek = false

    /**
     * Posting does not remove an earlier copy of the runnable; toggleFullscreen removes it before
     * calling, and toggleControlsOverlay removes it on entry.
     */
    private fun hideControlsPostponed() {
        if (autoHideControlsDelay > 0) {
            playerHandler.postDelayed(hideControlsRunnable, autoHideControlsDelay)
        }
    }

    /**
     * Position arrives in milliseconds and is truncated to whole seconds: 12345 ms gives 12.
     * onCurrentItemChanged also calls this with the item's start position to reset the display.
     */
    override fun onTimeChanged(timeInMs: Long) {
        val newTimeInS = timeInMs.div(1000).toInt()

        val totalDuration = medialaanPlayer?.duration ?: 0
        when {
            medialaanPlayer?.isLive == true -> {
                // A live stream counts as at its edge when within 30 s of liveEdgePosition, or of
                // the duration when the edge is unknown. Edge 3600 s and position 3580 s differ by
                // 20, so the label is fully opaque and the live button is hidden; at 3500 s the
                // label dims to 0.6 and the button appears.
                val lagOn30SecondsOrLess = abs((medialaanPlayer?.liveEdgePosition ?: totalDuration) - newTimeInS) < 30

                requireView().findViewById<TextView>(R.id.lib_video_txt_total_time)?.text =
                        getString(R.string.lib_videoplayer_video_live)
                requireView().findViewById<TextView>(R.id.lib_video_txt_total_time)?.alpha =
                        if (lagOn30SecondsOrLess) 1f else 0.6f
                requireView().findViewById<Button>(R.id.lib_video_btn_live)?.visibility =
                        if (lagOn30SecondsOrLess) View.GONE else View.VISIBLE
            }
            else -> {
                requireView().findViewById<TextView>(R.id.lib_video_txt_total_time)?.text =
                        formatTime(totalDuration)
                requireView().findViewById<TextView>(R.id.lib_video_txt_total_time)?.alpha = 1f
                requireView().findViewById<Button>(R.id.lib_video_btn_live)?.visibility = View.GONE
            }
        }

        // While the user drags, the bar and the current time label show the dragged position, so
        // player updates are not applied.
        if (isUserSeeking == false) {
            requireView().findViewById<CuePointSeekBar>(R.id.lib_video_seek_position)?.max = totalDuration
            requireView().findViewById<CuePointSeekBar>(R.id.lib_video_seek_position)?.progress = newTimeInS
            requireView().findViewById<TextView>(R.id.lib_video_txt_current_time)?.text = formatTime(newTimeInS)
        }

        // Once a positive time arrives, the loader spinner and the thumbnail are hidden.
        if (timeInMs > 0) {
            requireView().findViewById<ProgressBar>(R.id.lib_video_progressbar_loader)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.lib_video_img_thumb)?.visibility = View.GONE
        }
        medialaanPlayer?.let {
            it.currentPlayerItemLoader?.adProvider?.let {
                updateTimeline(it)
            }
        }

        requireView().findViewById<TextView>(R.id.lib_video_txt_info)?.text = customInfoMessage
        requireView().findViewById<TextView>(R.id.lib_video_txt_info)?.visibility =
                if (customInfoMessage == null) View.GONE else View.VISIBLE
        // Every time update marks the play/pause button as playing.
        requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.isSelected = true
    }

    /**
     * At the end of the video the button switches to play, and the controls are shown if they were
     * hidden.
     */
    override fun onVideoCompleted() {
        requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.isSelected = false

        if (!isControlsOverlayShown()) {
            toggleControlsOverlay()
        }
    }

    /**
     * Error code 1 maps to the offline message resource and every other code to the general one.
     * The spinner is hidden and the button switches to play.
     */
    override fun onVideoError(error: MedialaanPlayerError) {
        val stringResource = when (error.errorCode) {
            1 -> R.string.lib_videoplayer_error_offline
            else -> R.string.lib_videoplayer_error_general
        }
        requireView().findViewById<TextView>(R.id.lib_video_txt_info)?.setText(stringResource)
        requireView().findViewById<TextView>(R.id.lib_video_txt_info)?.visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.lib_video_progressbar_loader)?.visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.isSelected = false
    }

    /**
     * previousItem is a flag telling whether an item was shown before; only then is the old
     * thumbnail cleared. With startPosition 90, onTimeChanged receives 90000 ms and the time label
     * shows 01:30 before playback begins.
     */
    override fun onCurrentItemChanged(playerItem: MedialaanPlayerItem) {
        val previousItem = this.currentItem != null
        this.currentItem = playerItem

        if (requireView().findViewById<ImageView>(R.id.lib_video_img_thumb) != null) {
            if (previousItem) {
                requireView().findViewById<ImageView>(R.id.lib_video_img_thumb).setImageResource(0)
            }
            // An item without a thumbnail URL leaves the thumbnail view as it was.
            playerItem.thumbnailURL?.let {
                requireView().findViewById<ImageView>(R.id.lib_video_img_thumb)?.visibility =View.VISIBLE
                loadThumbnail(it)
            }
        }

        onTimeChanged(playerItem.startPosition * 1000L)
        updateViewState()

        playerViewListener?.onCurrentItemChanged(playerItem)
    }

    override fun onPlayerItemListChanged(playerItems: List<MedialaanPlayerItem>) {
        playerViewListener?.onPlayerItemListChanged(playerItems)
    }

    override fun onAllAdsFinished() {
    }

    /**
     * Loads the thumbnail with Picasso, fitted and center-cropped. If playback has started by the
     * time the image arrives, it is hidden at once so it does not cover the video; a failed load
     * changes nothing.
     */
    protected open fun loadThumbnail(url: String) {
        Picasso.with(this.context).load(url).fit().centerCrop()
                .into(requireView().findViewById<ImageView>(R.id.lib_video_img_thumb), object: Callback {
                    override fun onSuccess() {
                        if (medialaanPlayer?.isPlaying() == true) {
                            requireView().findViewById<ImageView>(R.id.lib_video_img_thumb)?.visibility = View.GONE
                        }
                    }

                    override fun onError() {
                    }
                })
    }

    /**
     * While buffering is stuck, the button shows play and the spinner appears; onStuckBufferingEnd
     * restores the button from isPlaying and hides the spinner.
     */
    override fun onStuckBufferingStart() {
        requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.isSelected = false
        requireView().findViewById<ProgressBar>(R.id.lib_video_progressbar_loader)?.visibility = View.VISIBLE
    }

    override fun onStuckBufferingEnd() {
        requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.isSelected =
                medialaanPlayer?.isPlaying() == true
        requireView().findViewById<ProgressBar>(R.id.lib_video_progressbar_loader)?.visibility = View.GONE
    }

    /**
     * During a drag, the pause caused by onStartTrackingTouch still shows the playing state.
     * Releasing FLAG_KEEP_SCREEN_ON lets the screen time out while paused, and the PiP action is
     * refreshed to show resume.
     */
    override fun onVideoPaused() {
        requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.isSelected =
                isUserSeeking && wasPlayingBeforeSeek

        activity?.window?.let {
            it.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        supportUpdatePiPParams()
    }

    /**
     * Seeking is enabled per item through canSeek. The screen is kept on while playing, the PiP
     * action switches to pause, and auto fullscreen is armed.
     */
    override fun onVideoPlaying() {
        requireView().findViewById<ImageButton>(R.id.lib_video_btn_playpause)?.isSelected = true
        medialaanPlayer?.currentPlayerItem?.let {
            requireView().findViewById<CuePointSeekBar>(R.id.lib_video_seek_position)?.isEnabled = it.canSeek
        }
        requireView().findViewById<ProgressBar>(R.id.lib_video_progressbar_loader)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.lib_video_img_thumb)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.lib_video_txt_info)?.text = customInfoMessage
        requireView().findViewById<TextView>(R.id.lib_video_txt_info)?.visibility =
                if (customInfoMessage != null) View.VISIBLE else View.GONE
        hideControlsPostponed()

        activity?.window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        supportUpdatePiPParams()
        tryAutoFullscreen()
    }

    /**
     * Resets the countdown and ad info so text from a previous group is not shown until setAdInfo
     * runs.
     */
    override fun onAdGroupStart(adGroup: MedialaanPlayerAdGroup) {
        hideControlsPostponed()

        requireView().findViewById<CountdownTextView>(R.id.lib_video_ad_txt_countdown)?.setProgress(0f)
        requireView().findViewById<CountdownTextView>(R.id.lib_video_ad_txt_countdown)?.text = null
        requireView().findViewById<TextView>(R.id.lib_video_ad_txt_info)?.text = null

        tryAutoFullscreen()
    }

    override fun onAdGroupFinish(adGroup: MedialaanPlayerAdGroup) {
        updateViewState()
    }

    override fun onAdPositionChanged(ad: MedialaanPlayerAd) {
        setAdInfo(ad)

        updateViewState()
        requireView().findViewById<ImageView>(R.id.lib_video_img_thumb)?.visibility = View.GONE
    }

    override fun onAdStarted(ad: MedialaanPlayerAd) {
        setAdInfo(ad)

        requireView().findViewById<ImageView>(R.id.lib_video_img_thumb)?.visibility = View.GONE
    }

    /**
     * Remaining time is duration minus the position clamped at 0, and progress is position as a
     * percentage of duration. Position 5 of duration 20 gives text "15" and progress 25f. The
     * label uses the ad's one-based index in its group and the group size: the second of three ads
     * gives 2 and 3.
     */
    private fun setAdInfo(ad: MedialaanPlayerAd) {
        this.currentAd = ad
        val adTimeRemaining = ad.duration - max(0, ad.position)

        requireView().findViewById<CountdownTextView>(R.id.lib_video_ad_txt_countdown)?.setProgress((ad.position * 100).toFloat() / ad.duration)
        requireView().findViewById<CountdownTextView>(R.id.lib_video_ad_txt_countdown)?.text = "$adTimeRemaining"
        val adText = "Advertentie ${ad.adGroup.ads.indexOf(ad) + 1} van ${ad.adGroup.ads.size}"
        requireView().findViewById<TextView>(R.id.lib_video_ad_txt_info)?.text = adText
    }

    override fun onAdFinished(ad: MedialaanPlayerAd) {
        this.currentAd = null
    }

    /**
     * Opens the ad's click-through URL with an ACTION_VIEW intent; an ad without a URL does
     * nothing.
     */
    protected open fun onAdClicked(ad: MedialaanPlayerAd) {
        ad.clickThroughUrl?.let {
            val adClickIntent = Intent(Intent.ACTION_VIEW)
            adClickIntent.data = Uri.parse(it)
            activity?.startActivity(adClickIntent)
        }
    }

    override fun onResumeStream() {
    }

    override fun onSignInRequired(playerItem: MedialaanPlayerItem) {
    }

    /**
     * Both fullscreen buttons show the state through isSelected. The listener is notified only
     * when the value actually changes, but toggledFullscreen is set on every assignment, even an
     * unchanged one.
     */
    open var isFullscreen: Boolean = false
            set(value) {
                requireView().findViewById<ImageButton>(R.id.lib_video_btn_fullscreen)?.isSelected = value
                requireView().findViewById<ImageButton>(R.id.lib_video_ad_btn_fullscreen)?.isSelected = value

                if (field != value) {
                    playerViewListener?.let {
                        when {
                            value -> it.onFullscreenEntered()
                            else -> it.onFullscreenExited()
                        }
                    }
                }
                toggledFullscreen = true

                field = value
            }

    /**
     * When leaving fullscreen, immersive mode is turned off first. The auto-hide timer is
     * restarted from zero and the matching analytics event is tracked.
     */
    fun toggleFullscreen() {
        if (isFullscreen && requireActivity().immersiveMode) {
            requireActivity().immersiveMode = false
        }
        isFullscreen = !isFullscreen

        playerHandler.removeCallbacks(hideControlsRunnable)
        hideControlsPostponed()

        if (isFullscreen) {
            trackPlayerEvent(MedialaanPlayerEvent.EnterFullScreen)
        } else {
            trackPlayerEvent(MedialaanPlayerEvent.ExitFullScreen)
        }
    }

    /**
     * A new current item re-arms auto fullscreen. The runnable is posted only while playing with a
     * positive delay, and an earlier pending copy is removed first so only one is queued.
     */
    private fun tryAutoFullscreen() {
        if (currentItem != itemToTryFullscreen) {
            itemToTryFullscreen = currentItem
            toggledFullscreen = false
        }
        if (!toggledFullscreen) {
            if (medialaanPlayer?.isPlaying() == true && autoFullscreenDelay > 0) {
                playerHandler.removeCallbacks(autoFullscreenRunnable)
                playerHandler.postDelayed(autoFullscreenRunnable, autoFullscreenDelay)
            }
        }
    }

    /**
     * Cancels the pending auto fullscreen only when it was armed for the item that is still
     * current.
     */
    private fun cancelAutoFullscreen() {
        if (itemToTryFullscreen == currentItem) {
            playerHandler.removeCallbacks(autoFullscreenRunnable)
        }
    }

    /**
     * After handling the action, the PiP params are rebuilt so the remote action flips between
     * play and pause.
     */
    private val pipBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                PLAYER_ACTION_PLAY -> {
                    medialaanPlayer?.play()
                }
                PLAYER_ACTION_PAUSE -> {
                    medialaanPlayer?.pause()
                }
            }
            supportUpdatePiPParams()
        }
    }

    /* PiP support */
    fun supportEnablePictureInPicture() {
        // Entering PiP needs API 26 (O) or later and the picture-in-picture system feature;
        // otherwise nothing happens. The overlay is hidden before entering.
        val sdkVersion = android.os.Build.VERSION.SDK_INT
        if (sdkVersion < android.os.Build.VERSION_CODES.O) {
            return
        }
        if (activity?.packageManager?.hasSystemFeature(
                        PackageManager.FEATURE_PICTURE_IN_PICTURE) != true) {
            return
        }

        if (isControlsOverlayShown()) {
            toggleControlsOverlay()
        }

        val params = generatePictureInPictureParams()
        activity?.enterPictureInPictureMode(params)
    }

    /**
     * Refreshes the PiP params only while the activity is in picture-in-picture, on API 26 (O) or
     * later.
     */
    private fun supportUpdatePiPParams() {
        val sdkVersion = android.os.Build.VERSION.SDK_INT
        if (sdkVersion < android.os.Build.VERSION_CODES.O) {
            return
        }

        if (supportIsInPictureInPictureMode()) {
            activity?.let {
                it.setPictureInPictureParams(generatePictureInPictureParams())
            }
        }
    }

    /**
     * Returns false below API 26 (O) and when the fragment is not attached to an activity.
     */
    private fun supportIsInPictureInPictureMode(): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return activity?.isInPictureInPictureMode == true
        }
        return false
    }

    /**
     * Builds params with a fixed 16:9 aspect ratio, a source rect hint covering the 16:9 area
     * centred in the fragment's view, and one play or pause remote action.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun generatePictureInPictureParams(): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder()

        val aspectRatio = Rational(16, 9)

        builder.setAspectRatio(aspectRatio)

        // Holds the view's top-left x and y in window coordinates; the hint rectangle is offset
        // from that point.
        val sourceRectHint = IntArray(2)
        view?.getLocationInWindow(sourceRectHint)

        val actualWidth = view?.width
        val actualHeight = view?.height

        // A 1080x1920 view has a ratio of 0.5625, below 16:9, so width stays 1080, height becomes
        // 607 and y moves down by (1920 - 607) / 2 = 656. A 2400x1080 view is wider, so width
        // becomes 1920 and x moves right by 240.
        if (actualWidth != null && actualHeight != null) {
            var width: Int
            var height = actualHeight

            // Determine hint rect
            if (Rational(actualWidth, actualHeight).toFloat() < aspectRatio.toFloat()) {
                // If video aspect ratio is wider than actual container, it has vertical margins
                width = actualWidth
                // Determine box height from aspect ratio
                height = (actualWidth.times(1 / aspectRatio.toFloat())).toInt()
                // Vertical move by half of the empty space
                sourceRectHint[1] += (actualHeight - height) / 2
            } else {
                // If video aspect ratio is narrower than actual container, it has horizontal margins
                // Determine box width from aspect ratio
                width = (actualHeight.times(aspectRatio.toFloat())).toInt()
                sourceRectHint[0] += (actualWidth - width) / 2
            }

            builder.setSourceRectHint(Rect(
                    sourceRectHint[0],
                    sourceRectHint[1],
                    sourceRectHint[0] + width,
                    sourceRectHint[1] + height)
            )
        }

        // Only one action is added: pause while playing, resume otherwise. Each PendingIntent
        // targets a different broadcast action, so the two do not replace each other despite
        // sharing request code 0.
        val actions = mutableListOf<RemoteAction>()
        if (medialaanPlayer?.isPlaying() == true) {
            val pauseIntent = Intent(PLAYER_ACTION_PAUSE)
            actions.add(RemoteAction(
                    Icon.createWithResource(context, R.drawable.lib_video_ico_pause),
                    getString(R.string.lib_videoplayer_pip_pause),
                    getString(R.string.lib_videoplayer_pip_pause),
                    PendingIntent.getBroadcast(context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            ))
        } else {
            val playIntent = Intent(PLAYER_ACTION_PLAY)
            actions.add(RemoteAction(
                    Icon.createWithResource(context, R.drawable.lib_video_ico_play),
                    getString(R.string.lib_videoplayer_pip_resume),
                    getString(R.string.lib_videoplayer_pip_resume),
                    PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            ))
        }
        builder.setActions(actions)

        return builder.build()
    }

    // Analytics
    private fun trackPlayerEvent(event: MedialaanPlayerEvent, player: MedialaanPlayer? = medialaanPlayer) {
        // Events are not tracked when there is no player.
        player?.let {
            MedialaanPlayerAnalytics.trackPlayerEvent(event, it)
        }
    }

    /**
     * Hours appear only when non-zero: 3725 s gives "1:02:05" and 75 s gives "01:15".
     */
    fun formatTime(timeInSeconds: Int): String {
        val seconds = timeInSeconds % 60
        val minutes = timeInSeconds / 60 % 60
        val hours = timeInSeconds / (60 * 60)
        return if (hours > 0) {
            Formatter().format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            Formatter().format("%02d:%02d", minutes, seconds).toString()
        }
    }

    /**
     * Adds a semi-transparent panel with the player's debug text and a close button to
     * parentContainer, or to the fragment's root view when it is a ViewGroup. Closing removes the
     * panel from the same parent. The panel is returned to the caller.
     */
    fun showDebugView(parentContainer: ViewGroup? = this.view as? ViewGroup): ViewGroup {
        val debugInformation = medialaanPlayer?.debugInformation

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.argb(192, 0, 0, 0))
        }
        val closeButton = ImageView(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setOnClickListener {
                (parentContainer ?: this@MedialaanPlayerFragment.view as? ViewGroup)?.removeView(container)
            }
        }
        container.addView(closeButton)
        val textView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextIsSelectable(true)
            text = debugInformation
            movementMethod = ScrollingMovementMethod()
        }
        container.addView(textView)

        (parentContainer ?: this@MedialaanPlayerFragment.view as? ViewGroup)?.addView(container)

        return container
    }
}
