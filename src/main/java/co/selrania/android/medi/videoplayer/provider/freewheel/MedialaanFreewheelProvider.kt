/*
 * Connects a video player to the FreeWheel ad SDK: it builds and submits an ad request, sorts the
 * returned slots into pre-, mid- and post-roll queues, and plays each slot at the right moment of
 * the content stream. requestAdvertisements must come first; its request-complete event fills the
 * slot lists and queues, registers the slot listeners and invokes the load callback once. The
 * player then drives playback through onStreamLoaded, onStreamPlaybackPositionChanged and
 * onStreamPlaybackFinished, whose Boolean results are false when ads are taking over playback. SDK
 * slot and impression events set currentAdSlot and currentFreewheelAd and are forwarded to
 * eventListener, while a main-looper handler ticks once a second during a slot to report ad
 * position and to pause or resume ads as connectivity changes. stopAdvertisements disposes the ad
 * context and clears all queues and playback state.
 */
package co.selrania.android.medi.videoplayer.provider.freewheel

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.ad.FWManager
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAd
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroup
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroupType
import co.selrania.android.medi.videoplayer.core.exception.ERROR_AD_PROVIDER_REQUEST_FAILED
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdEventListener
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdProvider
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanVideoPlayer
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.ixdenor.analytics.mobile.mlaan.FWTrackerManager
import java.util.ArrayList
import java.util.Formatter
import tv.freewheel.ad.AdManager
import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IAdInstance
import tv.freewheel.ad.interfaces.IAdManager
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.IEvent
import tv.freewheel.ad.interfaces.IEventListener
import tv.freewheel.ad.interfaces.ISlot
import tv.freewheel.ad.request.config.AdRequestConfiguration
import tv.freewheel.ad.request.config.KeyValueConfiguration
import tv.freewheel.ad.request.config.SiteSectionConfiguration
import tv.freewheel.ad.request.config.TemporalSlotConfiguration
import tv.freewheel.ad.request.config.VideoAssetConfiguration
import tv.freewheel.ad.request.config.VisitorConfiguration
import tv.freewheel.ad.slot.TemporalSlot
import tv.freewheel.ad.state.SlotPauseState
import tv.freewheel.extension.ExtensionManager

/**
 * The constructor values configure FWManager in the first init block and are reused in each ad
 * request; siteSectionId and assetId are both sent with IdType.CUSTOM.
 */
class MedialaanFreewheelProvider(
    val context: Context,
    val serverUrl: String,
    val networkId: Int,
    val playerProfile: String,
    val siteSectionId: String,
    val assetId: String
) : MedialaanPlayerAdProvider {

    override var activity: Activity? = null
        set(value) {
            field = value
            // Keeps the SDK context's activity in step with this property; request submission,
            // midroll playback and the position handler all check adContext.activity, so setting
            // null stops new requests and ad starts.
            adContext.setActivity(value)
        }

    /**
     * Held from requestAdvertisements until the request-complete event, then invoked once and set
     * to null so a later event cannot report a second result.
     */
    private var loadCallback: ((isSuccess: Boolean, error: MedialaanPlayerError?) -> Unit)? = null
    /**
     * Used only to skip midroll checks while content is paused; it is set to null in
     * stopAdvertisements.
     */
    private var contentPlayer: MedialaanVideoPlayer? = null

    /**
     * Registered with the SDK as the video display base in setAdContainer; its child views are
     * removed in stopAdvertisements.
     */
    private var adContainer: FrameLayout? = null

    override var eventListener: MedialaanPlayerAdEventListener? = null

    /**
     * Rebuilt from the playing slot on every read, and null between slots because onAdSlotEnded
     * clears currentAdSlot.
     */
    override val currentAdGroup: MedialaanPlayerAdGroup?
        get() = currentAdSlot?.asPlayerAdGroup()

    override val currentAd: MedialaanPlayerAd?
        get() {
            val currentAd = currentFreewheelAd
            val currentSlot = currentAdSlot
            // Maps the SDK ad to a player ad by position: the ad's index in the slot's adInstances
            // picks the same index in the converted group, since asPlayerAdGroup keeps that order;
            // getOrNull turns a missing ad (index -1) into null.
            return if (currentAd == null || currentSlot == null) {
                null
            }
            else {
                currentSlot
                    .asPlayerAdGroup()
                    .ads
                    .getOrNull(currentSlot.adInstances.indexOf(currentAd))
            }
        }

    /**
     * Set when a slot is told to play, cleared in onAdSlotEnded and stopAdvertisements; impression
     * events are matched only against this slot's ads.
     */
    private var currentAdSlot: ISlot? = null
    /**
     * Set by both impression start and end events; onAdImpressionStarted compares against it to
     * ignore a repeated start for the same ad.
     */
    private var currentFreewheelAd: IAdInstance? = null

    /**
     * Once-a-second progress tick on the main thread using only message 0; each tick removes
     * pending copies before rescheduling, so at most one tick stays queued. onAdSlotStarted and
     * resumeAdvertisements start it; onAdSlotEnded, pauseAdvertisements and stopAdvertisements
     * remove it.
     */
    private val adProgressHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            // Without a listener the tick returns before rescheduling, so the loop stops until
            // something sends message 0 again.
            if (eventListener == null) return

            val currentAd = currentFreewheelAd
            val currentSlot = currentAdSlot

            if (currentAd != null && currentSlot != null) {
                val currentIndex = currentSlot.adInstances.indexOf(currentAd)

                currentSlot.asPlayerAdGroup().ads.getOrNull(currentIndex)?.let {
                    eventListener?.onAdPositionChanged(it)
                }

                // Connectivity is polled on every tick; with no connected network the ad is
                // paused, and since the reschedule below still runs after pausing, the tick keeps
                // polling and can resume once the network returns.
                val connManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val netInfo = connManager.activeNetworkInfo

                if (netInfo == null || !netInfo.isConnected) {
                    pauseAdvertisements()
                }
                else {
                    // Resumes only when the SDK reports the temporal slot as paused, so a slot
                    // that is playing normally is left alone.
                    if ((currentAdSlot as? TemporalSlot)?.state is SlotPauseState) {
                        resumeAdvertisements()
                    }
                }
            }

            // resumeAdvertisements above queues an immediate tick; removing it here and posting
            // the delayed one keeps the period at one second.
            removeMessages(0)
            sendEmptyMessageDelayed(0, 1000)
        }
    }

    /**
     * FWManager stores these settings; requestAdvertisements later reads the server URL back from
     * FWManager rather than from serverUrl.
     */
    init {
        FWManager.setNetworkId(context, networkId)
        FWManager.setServerUrl(context, serverUrl)
        FWManager.setProfile(context, playerProfile)
    }

    override fun getAdProviderName(): String? =
        "Freewheel"

    /**
     * Builds a multi-line text summary of the request settings, the user targeting values and each
     * slot list; the lists stay empty until a request completes, so before that every section
     * reports no slots.
     */
    override fun getAdProviderDebugInformation(): String?
        {
            var debugString = ""

            debugString += "Site Section ID: $siteSectionId\n"
            debugString += "Server URL: $serverUrl\n"
            debugString += "Network ID: $networkId\n"
            debugString += "User: $userId, age: $userAge, city: $userCity, gender: $userGender\n"
            debugString += "\n"

            if (allPrerolls.isNotEmpty()) {
                debugString += "Pre-roll slots (${allPrerolls.size})\n"

                allPrerolls.forEachIndexed { index, slot ->
                    debugString += "Pre-roll slot ${index + 1}, starts at ${(formatTime(slot.timePosition))}, duration of ${slot.totalDuration.toInt()} seconds, contains ${slot.adInstances.size} ads\n"
                    debugString += "\n"
                }

                debugString += "\n"
            }
            else {
                debugString += "No pre-roll slots\n"
                debugString += "\n"
            }

            if (allMidrolls.isNotEmpty()) {
                debugString += "Mid-roll slots (${allMidrolls.size}):\n"

                // Mid- and post-roll positions are multiplied by 1000 because formatTime takes
                // milliseconds; a mid-roll at 90 seconds becomes 90000 and prints as 01:30.
                allMidrolls.forEachIndexed { index, slot ->
                    debugString += "Mid-roll slot ${index + 1}, starts at ${(formatTime(slot.timePosition * 1000))}, duration of ${slot.totalDuration.toInt()} seconds, contains ${slot.adInstances.size} ads\n"
                    debugString += "\n"
                }

                debugString += "\n"
            }
            else {
                debugString += "No Mid-roll slots\n"
                debugString += "\n"
            }

            if (allPostrolls.isNotEmpty()) {
                debugString += "Post-roll slots (${allPostrolls.size})\n"

                allPostrolls.forEachIndexed { index, slot ->
                    debugString += "Post-roll slot ${index + 1}, starts at ${(formatTime(slot.timePosition * 1000))}, duration of ${slot.totalDuration.toInt()} seconds, contains ${slot.adInstances.size} ads\n"
                    debugString += "\n"
                }

                debugString += "\n"
            }
            else {
                debugString += "No Post-roll slots\n"
                debugString += "\n"
            }

            return debugString
        }


    /**
     * Set from all slots when a request completes, then rebuilt on each position update from the
     * slots still queued, so groups that were played or skipped drop out.
     */
    override var adGroups: List<MedialaanPlayerAdGroup>? = null

    // Configuration

    val AD_PRELOAD_TIME = 10

    // Player state

    private var currentVideoState = IConstants.VideoState.STOPPED
    /**
     * Content position from the previous update, -1 before the first; a midroll is triggered only
     * when playback crosses its time position between two updates.
     */
    private var previousVideoPosition = -1

    // Request configuration

    var requestMode: FreewheelProviderRequestMode = FreewheelProviderRequestMode.OnDemand

    /**
     * Each entry becomes a temporal slot configuration in the next request, using its name, type
     * and position.
     */
    var temporalSlots: List<PlayerFreewheelTemporalSlot> = emptyList()

    // Slots

    // Slots that are being preloaded
    private val preloadingSlots: MutableList<ISlot> = ArrayList()

    /**
     * Queues of slots not yet played, copied from the all* lists when a request completes; playing
     * or skipping a slot removes it from its queue, while the all* lists keep every slot for
     * classification and indexing.
     */
    private var prerollsToPlay: MutableList<ISlot> = ArrayList()
    private var midrollsToPlay: MutableList<ISlot> = ArrayList()
    private var postrollsToPlay: MutableList<ISlot> = ArrayList()

    // Video info

    var videoDuration: Int = 0

    var videoStartPosition: Int = 0

    /**
     * Campaign targeting parameter, sent as 1 when the video has sensitive content, otherwise 0.
     */
    var videoSensitive: Boolean = false

    /**
     * The program/channel name of what is currently playing
     */
    var programName: String? = null

    // User info

    var userId: String? = null

    /**
     * Gender, city and age are sent only when userId is set, because requestAdvertisements adds
     * them inside the userId block.
     */
    var userGender: String? = null

    var userCity: String? = null

    /**
     * Campaign age targeting parameter for age of user for targeting purposes.
     */
    var userAge: Int? = null


    /**
     * Slot category returned by getAdTypeForSlot, with a bumper variant chosen when the current
     * ad's rendition base unit is slate; NONE means the slot is in none of the three slot lists.
     */
    enum class AdType {

        NONE,
        AD_PREROLL,
        AD_PREROLL_BUMPER,
        AD_MIDROLL,
        AD_MIDROLL_BUMPER,
        AD_POSTROLL,
        AD_POSTROLL_BUMPER
    }

    /**
     * The single ad context created here serves all requests, slots and events of this provider
     * until stopAdvertisements disposes it.
     */
    private val adManager: IAdManager = AdManager.getInstance(context)
    private val adContext: IAdContext = adManager.newContext()
    private val adConstants: IConstants = adContext.constants

    /**
     * Registers and loads the tracker extension on the context, and sets the click-detection
     * parameter to the string false at override level.
     */
    init {
        ExtensionManager.registerExtension("FWTrackerManager", FWTrackerManager::class.java)
        adContext.loadExtension("FWTrackerManager")
        adContext.setParameter(
            adConstants.PARAMETER_CLICK_DETECTION(),
            false.toString(),
            IConstants.ParameterLevel.OVERRIDE
        )
    }

    /**
     * Resumes the current slot, if any, when a container is attached, then gives the SDK the new
     * activity and registers the container as the surface ads render into; the same container is
     * returned.
     */
    override fun setAdContainer(activity: Activity, container: FrameLayout): View? {
        this.adContainer = container

        this.currentAdSlot?.resume()
         adContext.setActivity(activity)

         adContext.registerVideoDisplayBase(container)

        return container
    }

    /**
     * Builds the request configuration on the caller's thread, then fetches the advertising ID and
     * submits on a new thread; the outcome reaches callback through the request-complete listener.
     */
    override fun requestAdvertisements(
        account: MedialaanPlayerAccount?,
        player: MedialaanVideoPlayer,
        callback: (isSuccess: Boolean, error: MedialaanPlayerError?) -> Unit
    ) {
        this.loadCallback = callback
        this.contentPlayer = player

        // Declare a request and add slot configuration
        val adRequestConfig =
             AdRequestConfiguration(FWManager.getServerUrl(), playerProfile)

        adRequestConfig.setSiteSectionConfiguration(SiteSectionConfiguration(siteSectionId, IConstants.IdType.CUSTOM))

        // The asset duration is videoDuration at call time, so it has to be set before requesting.
        adRequestConfig.setVideoAssetConfiguration(
            VideoAssetConfiguration(
                assetId,
                IConstants.IdType.CUSTOM,
                videoDuration,
                IConstants.VideoAssetDurationType.EXACT,
                IConstants.VideoAssetAutoPlayType.ATTENDED
            )
        )

        // Key s is 1 for sensitive content and 0 otherwise.
        adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("s", if (videoSensitive) "1" else "0"))

        programName?.let {
            adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("program", it))
        }

        // Logged-in state rests on userId alone: any non-null userId sends l=1.
        val isLoggedIn = userId != null
        adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("l", if (isLoggedIn) "1" else "0"))

        // The visitor custom ID and the g, c and a keys are added only for a logged-in user, and
        // each key is skipped when its value is null.
        userId?.let { userId ->
            val visitorConfig = VisitorConfiguration()
            visitorConfig.customId = userId

             adRequestConfig.setVisitorConfiguration(visitorConfig)

            /**
             * the user’s gender
             */
            userGender?.let {
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("g", it))
            }

            /**
             * the user’s city or region
             */
            userCity?.let {
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("c", it))
            }

            /**
             * the user’s age
             */
            userAge?.let {
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("a", it.toString()))
            }
        }


        // OnDemand maps to the SDK's on-demand mode; every other request mode is sent as LIVE.
        if (requestMode == FreewheelProviderRequestMode.OnDemand) {
             adRequestConfig.setAdRequestMode(IConstants.RequestMode.ON_DEMAND)
        } else {
             adRequestConfig.setAdRequestMode(IConstants.RequestMode.LIVE)
        }

        // The when has no else branch and is used as a value, so the compiler requires every
        // AdGroupType to map to an ad unit.
        temporalSlots.forEach {
            // Map the slot type to an ad unit
            val adUnit = when (it.type) {
                AdGroupType.Preroll -> adConstants.ADUNIT_PREROLL()
                AdGroupType.Midroll -> adConstants.ADUNIT_MIDROLL()
                AdGroupType.Postroll -> adConstants.ADUNIT_POSTROLL()
            }

             adRequestConfig.addSlotConfiguration(
                TemporalSlotConfiguration(
                    it.name,
                    adUnit,
                    it.position
                )
            )
        }

         // Listeners are added on each call; request complete goes to handleEventRequest, which
         // stores the slots and reports to the load callback.
         adContext.addEventListener(
            adConstants.EVENT_REQUEST_COMPLETE(),
            object : IEventListener {
                override fun run(event: IEvent) {
                    handleEventRequest(event)
                }
            })

         adContext.addEventListener(
            adConstants.EVENT_AD_IMPRESSION(),
            object : IEventListener {
                override fun run(event: IEvent) {
                    // Impression events carry only the ad ID, so the ad is looked up in the
                    // current slot; with no current slot the event is ignored, and every instance
                    // with that ID is reported.
                    val adId = event.data[adConstants.INFO_KEY_AD_ID()] as Int
                    val currentSlot = currentAdSlot

                    currentSlot?.adInstances
                        ?.filter { it.adId == adId }
                        ?.forEach {
                            onAdImpressionStarted(it)
                        }
                }
            })

         adContext.addEventListener(
            adConstants.EVENT_AD_IMPRESSION_END(),
            object : IEventListener {
                override fun run(event: IEvent) {
                    // Same lookup as the impression start, reporting each matching ad as finished.
                    val adId = event.data[adConstants.INFO_KEY_AD_ID()] as Int
                    val currentSlot = currentAdSlot

                    currentSlot?.adInstances
                        ?.filter { it.adId == adId }
                        ?.forEach {
                            onAdImpressionEnded(it)
                        }
                }
            })


        // Set Google Advertiser ID for mobile device targeting
        Thread(object : Runnable {
            override fun run() {
                var adId: String? = null
                try {
                    // getAdvertisingIdInfo blocks and may not be called on the main thread, which
                    // is why this work runs on its own thread.
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)

                    // check if user has opted out of tracking
                    if (!adInfo.isLimitAdTrackingEnabled) {
                        adId = adInfo.id
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                adId?.let {
                    adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_did_google_advertising_id", it))
                }

                // The request is submitted only while an activity is set; otherwise nothing is
                // sent and loadCallback is never invoked.
                if ( adContext.activity != null) {
                     adContext.submitRequestWithConfiguration(adRequestConfig, FWManager.getTimeout())
                }
            }
        }).start()
    }

    /**
     * Returns false when pre-rolls are queued, telling the player to hold content while the first
     * one plays; if that slot has no duration, playNextPrerollSlot calls onResumeStream itself. An
     * empty queue returns true.
     */
    override fun onStreamLoaded(): Boolean {
        if (prerollsToPlay.isNotEmpty()) {
            playNextPrerollSlot()
            return false
        }

        return true
    }

    override fun onStreamPlaying() {
         this.updateVideoState(IConstants.VideoState.PLAYING)
    }

    override fun onStreamPaused() {
         this.updateVideoState(IConstants.VideoState.PAUSED)
    }

    /**
     * Returns false only when a midroll started during this update and true otherwise; positions
     * are compared to slot timePosition directly, so both must be in the same unit.
     */
    override fun onStreamPlaybackPositionChanged(position: Int): Boolean {
        // Check if activity is still active
        adContext.activity ?: return true

        // Don't interrupt when stream is paused
        val contentPlayer = contentPlayer
        // A paused content player skips the checks, and previousVideoPosition is not updated
        // either.
        if (contentPlayer != null && contentPlayer.isPaused()) {
            return true
        }

        /*
         * If configured, try to play mid-rolls (timeline based ads)
         */

        var playedAd = false
        if (midrollsToPlay.size > 0) {
            // Scans from last to first, so when one update jumps past several queued midrolls, the
            // latest one plays: slots at 60 and 120, previous 50, now 130, so 120 is checked
            // first, 130 >= 120 and 50 < 120, and it plays.
            for (i in midrollsToPlay.indices.reversed()) {
                // A slot that is not due is preloaded once the position is within AD_PRELOAD_TIME
                // of it, e.g. at 51 for a slot at 60, since 51 + 10 > 60.
                val slot = midrollsToPlay[i]

                // Check if a slot should start at this time
                if (position >= slot.timePosition && previousVideoPosition < slot.timePosition) {
                    // A slot was found, try to play it
                    playedAd = playMidrollSlotAtIndex(i)
                    break
                }
                else if (position + AD_PRELOAD_TIME > slot.timePosition) {
                    // Preload when within n seconds to slot
                    preloadSlot(slot)
                }
            }
        }

        /*
         * If configured, preload the post-roll when close to the end
         */

        if (postrollsToPlay.size > 0 && position + AD_PRELOAD_TIME > videoDuration) {
            // Only the head of the post-roll queue is preloaded, once playback is within
            // AD_PRELOAD_TIME of videoDuration.
            preloadSlot(postrollsToPlay[0])
        }

        // Stored after the midroll scan so the next update can detect a crossing.
        previousVideoPosition = position

        // Rebuilt from the queues, so adGroups lists only slots not yet played.
        adGroups = (prerollsToPlay + midrollsToPlay + postrollsToPlay).map { it.asPlayerAdGroup() }

        return !playedAd
    }

    /**
     * Tells the SDK content has completed, then hands over to the post-roll queue if its first
     * slot has a positive duration; returns false when a post-roll began playing.
     */
    override fun onStreamPlaybackFinished(): Boolean {
         this.updateVideoState(IConstants.VideoState.COMPLETED)

        // Check if a post-roll is configured and if one exists (otherwise nothing more to do)
        if (postrollsToPlay.isNotEmpty() && postrollsToPlay[0].totalDuration > 0) {
            // Play the slot
            return !playNextPostrollSlot()
        }

        return true
    }

    /**
     * Tears down in order: pause the playing ad, pause and then stop every preloading slot,
     * dispose the ad context, drop the listener, views and player, clear current slot state and
     * queues, and stop the progress tick.
     */
    override fun stopAdvertisements() {
        // Pause the ads
        pauseAdvertisements()

        // Pause the preloading slots first, then stop them
        preloadingSlots.forEach(ISlot::pause)
        preloadingSlots.forEach(ISlot::stop)

        preloadingSlots.clear()
        adContext.dispose()

        // With no listener the progress handler returns before rescheduling.
        eventListener = null

        adContainer?.removeAllViews()
        contentPlayer = null

        currentAdSlot = null
        currentFreewheelAd = null

        prerollsToPlay.clear()
        midrollsToPlay.clear()
        postrollsToPlay.clear()

        adProgressHandler.removeMessages(0)
    }

    /**
     * Pauses the current ad instance of every playing temporal slot and removes the pending
     * progress tick.
     */
    override fun pauseAdvertisements() {
        val slot = adContext.temporalSlots?.filterIsInstance<TemporalSlot>()?.filter { it.isPlaying }

        slot?.forEach {
            it.currentPlayingAdInstance?.pause()
        }

        adProgressHandler.removeMessages(0)
    }

    /**
     * Returns true if at least one playing temporal slot had its ad resumed, and only then
     * restarts the progress tick at once.
     */
    override fun resumeAdvertisements(): Boolean {
        var isSlotResumed = false

        adContext.temporalSlots
            ?.filterIsInstance<TemporalSlot>()
            ?.filter { it.isPlaying }
            ?.forEach {
                it.currentPlayingAdInstance?.resume()
                isSlotResumed = true
            }

        if (isSlotResumed) {
            adProgressHandler.removeMessages(0)
            adProgressHandler.sendEmptyMessage(0)
        }

        return isSlotResumed
    }


    // -----
    // Internal handlers
    // -----


    private fun updateVideoState(videoState: IConstants.VideoState) {
        // Only changes are forwarded to the SDK, so repeated playing or paused calls are not sent
        // again.
        if (videoState != currentVideoState) {
            currentVideoState = videoState
             adContext.setVideoState(currentVideoState)
        }
    }

    /**
     * When request is completed successfully, a slot is expected to be ready, so try to get it
     *
     * @param event the event sent
     */
    private fun handleEventRequest(event: IEvent) {
        // Success needs both the request-complete type and a success value that parses as true; a
        // missing value becomes the string null, toBoolean gives false, and the request counts as
        // failed.
        val type = event.type
        val successString = event.data[adConstants.INFO_KEY_SUCCESS()].toString()

        if (adConstants.EVENT_REQUEST_COMPLETE() == type && successString.toBoolean()) {
            // On success get all slots
            handleAdManagerRequestComplete()

            // The slot lists and adGroups are already filled when the callback runs, so the caller
            // can read them.
            loadCallback?.invoke(true, null)
            loadCallback = null
        }
        else {
            loadCallback?.invoke(false, MedialaanPlayerError(ERROR_AD_PROVIDER_REQUEST_FAILED))
            loadCallback = null
        }
    }

    /**
     * Slot start, end and preload listeners are added only after a successful request, and their
     * handlers use the slot lists filled here.
     */
    private fun handleAdManagerRequestComplete() {
        // Get all slots for each type to keep track of them
        allPrerolls = adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.PREROLL)
        allMidrolls = adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.MIDROLL)
        allPostrolls = adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.POSTROLL)

        // The queues are mutable copies, so playing slots shrinks them without touching the all*
        // lists.
        prerollsToPlay = allPrerolls.toMutableList()
        midrollsToPlay = allMidrolls.toMutableList()
        postrollsToPlay = allPostrolls.toMutableList()

        adGroups = (allPrerolls + allMidrolls + allPostrolls).map { it.asPlayerAdGroup() }

        // Set up some events for initiating and finishing slots
         adContext.addEventListener(adConstants.EVENT_SLOT_PRELOADED(), object : IEventListener {
            override fun run(event: IEvent) {
                onAdSlotPreloaded(event)
            }
        })

         adContext.addEventListener(adConstants.EVENT_SLOT_STARTED(), object : IEventListener {
            override fun run(event: IEvent) {
                val customId = event.data[ adConstants.INFO_KEY_SLOT_CUSTOM_ID()] as String
                // Slot events carry only the custom ID, so the slot object is fetched from the
                // context.
                val slot =  adContext.getSlotByCustomId(customId)

                onAdSlotStarted(slot)
            }
        })

         adContext.addEventListener(adConstants.EVENT_SLOT_ENDED(), object : IEventListener {
            override fun run(event: IEvent) {
                val customId = event.data[ adConstants.INFO_KEY_SLOT_CUSTOM_ID()] as String
                val slot =  adContext.getSlotByCustomId(customId)

                onAdSlotEnded(slot)

                // After a slot ends, a pre-roll chains to the next queued pre-roll (which resumes
                // content when none remain), a mid-roll resumes content, and a post-roll chains to
                // the next post-roll (which reports all ads finished when none remain).
                when(slot.slotTimePositionClass) {
                    IConstants.TimePositionClass.PREROLL -> playNextPrerollSlot()
                    IConstants.TimePositionClass.MIDROLL -> eventListener?.onResumeStream()
                    IConstants.TimePositionClass.POSTROLL -> playNextPostrollSlot()
                    else -> null
                }
            }
        })
    }

    /**
     * Takes the head of the pre-roll queue and removes it from the queue and from preloadingSlots
     * even when it is not played; a slot with no duration, or an empty queue, resumes content at
     * once instead of trying the next pre-roll.
     */
    private fun playNextPrerollSlot() {
        val hasNextAd = when (val slot = prerollsToPlay.takeIf { it.isNotEmpty() }?.first()) {
            null -> {
                false
            }
            else -> {
                prerollsToPlay.remove(slot)
                preloadingSlots.remove(slot)

                if (slot.totalDuration > 0) {
                    currentAdSlot = slot
                    slot.play()

                    true
                }
                else {
                    false
                }
            }
        }

        if (hasNextAd.not()) {
            eventListener?.onResumeStream()
        }
    }

    /**
     * The slot is removed from the queue whether or not it plays, so a midroll with no duration,
     * or one reached without an activity, is not tried again; returns true only when it started.
     */
    private fun playMidrollSlotAtIndex(index: Int): Boolean {
        if (midrollsToPlay.size > index) {
            val slot = midrollsToPlay[index]

            midrollsToPlay.remove(slot)
            preloadingSlots.remove(slot)

            if (slot.totalDuration > 0 &&  adContext.activity != null) {
                currentAdSlot = slot
                slot.play()

                return true
            }
        }

        return false
    }

    /**
     * Skips slots with no duration by calling itself again until one plays or the queue is empty,
     * in which case onAllAdsFinished is sent.
     */
    private fun playNextPostrollSlot(): Boolean {
        if (postrollsToPlay.isNotEmpty()) {
            val slot = postrollsToPlay[0]
            postrollsToPlay.remove(slot)
            preloadingSlots.remove(slot)

            if (slot.totalDuration > 0) {
                currentAdSlot = slot
                slot.play()

                return true
            }
            else {
                // Slot has no duration, try the next one
                playNextPostrollSlot()
            }
        }
        else {
            eventListener?.onAllAdsFinished()
        }

        return false
    }

    /**
     * Only the preload of the head of the pre-roll queue starts playback; mid- and post-roll
     * preloads need nothing here, since position updates and playback end start them.
     */
    private fun onAdSlotPreloaded(event: IEvent) {
        val customId = event.data[adConstants.INFO_KEY_SLOT_CUSTOM_ID()].toString()
        val slot =  adContext.getSlotByCustomId(customId)

        // Only auto-play if pre-loaded slot is first preroll in the array
        if ((IConstants.TimePositionClass.PREROLL == slot.slotTimePositionClass && prerollsToPlay.indexOf(slot) == 0)) {
            // playNextPrerollSlot removes that slot first, so the loop below preloads only the
            // pre-rolls left after it.
            playNextPrerollSlot()

            // Start preloading the remaining pre-roll slots
            prerollsToPlay.forEach(this::preloadSlot)
        }
    }

    /**
     * preloadingSlots keeps a slot from being preloaded twice; entries leave it when the slot is
     * played, and all are cleared on stop.
     */
    private fun preloadSlot(slot: ISlot) {
        if (preloadingSlots.contains(slot).not()) {
            slot.preload()

            preloadingSlots.add(slot)
        }
    }

    /**
     * Reports the group start and sends the first progress tick right away.
     */
    private fun onAdSlotStarted(slot: ISlot) {
        eventListener?.onAdGroupStart(slot.asPlayerAdGroup())
        adProgressHandler.sendEmptyMessage(0)
    }

    /**
     * A repeated start for the ad already current is ignored; the ad came from this slot's
     * adInstances, so its index finds the matching player ad.
     */
    private fun onAdImpressionStarted(ad: IAdInstance) {
        val currentSlot = currentAdSlot

        if (ad == currentFreewheelAd || currentSlot == null) {
            return
        }

        currentFreewheelAd = ad

        val adIndex = currentSlot.adInstances.indexOf(ad)
        val playerAd = currentSlot.asPlayerAdGroup().ads[adIndex]

        eventListener?.onAdStarted(playerAd)
    }

    /**
     * Records the ended ad as current too, then reports it finished using the same index mapping.
     */
    private fun onAdImpressionEnded(ad: IAdInstance) {
        val currentSlot = currentAdSlot ?:  return
        currentFreewheelAd = ad

        val adIndex = currentSlot.adInstances.indexOf(ad)
        val playerAd = currentSlot.asPlayerAdGroup().ads[adIndex]

        eventListener?.onAdFinished(playerAd)
    }

    /**
     * Every slot of each class from the last request, assigned only in
     * handleAdManagerRequestComplete; used to classify slots and to compute their flat index.
     */
    private var allPrerolls: List<ISlot> = emptyList()
    private var allMidrolls: List<ISlot> = emptyList()
    private var allPostrolls: List<ISlot> = emptyList()

    /**
     * Stops the progress tick and clears the current slot and ad, so currentAd and currentAdGroup
     * read null until the next slot starts.
     */
    private fun onAdSlotEnded(slot: ISlot) {
        val adGroup = slot.asPlayerAdGroup()
        eventListener?.onAdGroupFinish(adGroup)

        adProgressHandler.removeMessages(0)

        currentFreewheelAd = null
        currentAdSlot = null
    }

    /**
     * Gives a flat index across pre-, mid- and post-rolls for the given slot. For example, with 2
     * pre-rolls, the second mid-roll gives 2 + 1 = 3.
     */
    private fun getAdSlotIndex(currentSlot: ISlot): Int {
        // Bumper types share the index of their plain type, and NONE gives -1.
        return when (getAdTypeForSlot(currentSlot, currentFreewheelAd)) {
            AdType.AD_PREROLL, AdType.AD_PREROLL_BUMPER -> {
                allPrerolls.indexOf(currentSlot)
            }
            AdType.AD_MIDROLL, AdType.AD_MIDROLL_BUMPER -> {
                allPrerolls.size + allMidrolls.indexOf(currentSlot)
            }
            AdType.AD_POSTROLL, AdType.AD_POSTROLL_BUMPER -> {
                allPrerolls.size + allMidrolls.size + allPostrolls.indexOf(currentSlot)
            }
            AdType.NONE -> -1
        }
    }

    /**
     * A rendition whose base unit is the string slate counts as a bumper; an ad with no active
     * rendition does not.
     */
    private fun isBumper(adInstance: IAdInstance): Boolean {
       return adInstance.activeCreativeRendition?.baseUnit == "slate"
    }

    /**
     * Builds a new group on each call, with ads in adInstances order, which the index lookups
     * elsewhere depend on; click-through is the first click callback URL or null, and creativeId
     * falls back to 0 without an active rendition.
     */
    private fun ISlot.asPlayerAdGroup(): MedialaanPlayerAdGroup {
        val ads = this.adInstances
            .map { ad ->
                MedialaanPlayerAd(
                    position = ad.playheadTime.toInt(),
                    duration = ad.duration.toInt(),
                    clickThroughUrl = ad.getEventCallbackURLs(adConstants.EVENT_AD_CLICK(), adConstants.EVENT_TYPE_CLICK())
                        ?.firstOrNull(),
                    customData = mapOf(
                        "adId" to ad.adId,
                        "creativeId" to (ad.activeCreativeRendition?.id ?: 0)
                    )
                )
                    .apply {
                        ad.duration
                    }
            }

        return MedialaanPlayerAdGroup(
            type = when {
                // Type follows list membership, checked in pre, mid, post order; a slot in no list
                // is Unknown.
                allPrerolls.contains(this) -> MedialaanPlayerAdGroupType.Preroll
                allMidrolls.contains(this)-> MedialaanPlayerAdGroupType.Midroll
                allPostrolls.contains(this)-> MedialaanPlayerAdGroupType.Postroll
                else -> MedialaanPlayerAdGroupType.Unknown
            },
            position = timePosition.toInt(),
            duration = totalDuration.toInt(),
            slotIndex = getAdSlotIndex(this),
            ads = ads
        )
    }

    /**
     * Returns the first click callback URL of the ad, or null when there is none.
     */
    private fun getClickThroughUrl(adInstance: IAdInstance): String? {
        return adInstance.getEventCallbackURLs(adConstants.EVENT_AD_CLICK(), adConstants.EVENT_TYPE_CLICK())?.firstOrNull()
    }

    /*
     * Convert freewheel ad instance to more generic ad type
     */

    private fun getAdTypeForSlot(currentSlot: ISlot, currentAd: IAdInstance?): AdType {
        // Class comes from which all* list holds the slot; a bumper current ad turns it into the
        // matching bumper type, while NONE stays NONE.
        var adType = when {
            allPrerolls.contains(currentSlot) -> AdType.AD_PREROLL
            allMidrolls.contains(currentSlot) -> AdType.AD_MIDROLL
            allPostrolls.contains(currentSlot) -> AdType.AD_POSTROLL
            else -> AdType.NONE
        }

        if (currentAd != null && isBumper(currentAd)) {
            // Check for bumper
            adType = when (adType) {
                AdType.AD_PREROLL -> AdType.AD_PREROLL_BUMPER
                AdType.AD_MIDROLL -> AdType.AD_MIDROLL_BUMPER
                AdType.AD_POSTROLL -> AdType.AD_POSTROLL_BUMPER
                else -> adType
            }
        }

        return adType
    }

    // Formats a time in milliseconds as (h:)mm:ss
    private fun formatTime(timeInMs: Double): String {
        // Truncates to whole seconds and splits them: 3725000 ms gives 3725 s, 1 hour, remainder
        // 125, 2 minutes and 5 seconds, printed 1:02:05; under an hour the hour part is dropped,
        // so 90000 ms prints 01:30.
        val totalSeconds = (timeInMs / 1000).toInt()
        val hours = totalSeconds / 3600
        val remainder = totalSeconds - hours * 3600
        val minutes = remainder / 60
        val seconds = remainder - minutes * 60

        return if (hours > 0) {
            Formatter().format("%d:%02d:%02d", hours, minutes, seconds)
                .toString()
        }
        else {
            Formatter().format("%02d:%02d", minutes, seconds)
                .toString()
        }
    }
}
