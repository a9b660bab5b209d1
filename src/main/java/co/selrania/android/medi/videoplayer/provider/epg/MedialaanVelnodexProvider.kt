/*
 * Connects a Velnodex start-over session to the Medialaan player and turns the stream's ad breaks
 * into player ad events. requestPlayableAsset creates the session, hands the player its URL and
 * registers this object for the session's analytics callbacks. Those callbacks add to adBreaks:
 * timeline updates replace it when the session's list grows, and break starts merge new breaks in
 * by start time. Each whole-second position report first checks for seeks that jump past an unseen
 * break, sending the player back to that break and storing where to resume. It then emits ad group
 * and ad start, position and finish events to eventListener, and records each finished break in
 * seenAdbreaks so it is not shown or forced again.
 */
package co.selrania.android.medi.videoplayer.provider.epg

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAsset
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAd
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroup
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroupType
import co.selrania.android.medi.videoplayer.core.exception.ERROR_STREAM_PROVIDER_INIT_FAILED
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdEventListener
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdProvider
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerStreamProvider
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanVideoPlayer
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.velnodex.android.hls.analytic.AnalyticEventListener
import com.velnodex.android.hls.analytic.Session
import com.velnodex.android.hls.analytic.SessionNonLinear
import com.velnodex.android.hls.analytic.SessionNonLinearStartOver
import com.velnodex.android.hls.analytic.advert.AdBreak
import com.velnodex.android.hls.analytic.advert.Advert
import com.velnodex.android.xml.VastPayload
import com.velnodex.android.xml.VmapPayload
import com.velnodex.hls.player.PlayerState
import com.velnodex.util.event.Event
import com.velnodex.util.event.EventListener
import com.velnodex.util.event.EventSourceImpl

import java.util.Formatter
import kotlin.math.abs
import kotlin.math.max

/**
 * Serves as stream provider, ad provider and Velnodex analytics listener at once; sourceUrl goes
 * into the session properties and startPosition into the asset given back to the player.
 */
class MedialaanVelnodexProvider(val sourceUrl: String, val startPosition: Int = 0) : MedialaanPlayerStreamProvider, MedialaanPlayerAdProvider, AnalyticEventListener {

    override var eventListener: MedialaanPlayerAdEventListener? = null

    override var activity: Activity? = null

    /**
     * Set only in requestPlayableAsset, so a position report before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoPlayer: MedialaanVideoPlayer

    private val playerStateSource = EventSourceImpl<PlayerState>()

    private var velnodexSession: SessionNonLinearStartOver? = null

    /**
     * Null until the session callback runs; holds breaks with millisecond start times and
     * durations.
     */
    private var adBreaks: List<AdBreak>? = null

    /**
     * Last position report in whole seconds; used for seek detection and for ad groups built
     * outside the position callback.
     */
    private var previousPosition: Int = 0

    override var adGroups: List<MedialaanPlayerAdGroup>? = null

    /**
     * Rebuilt on every read, with positions measured from previousPosition.
     */
    override val currentAdGroup: MedialaanPlayerAdGroup?
        get() = currentAdBreak?.let { asPlayerAdGroup(it, previousPosition) }

    /**
     * The ad's index is taken from the current break's adverts; -1 or an index past the end gives
     * null through getOrNull.
     */
    override val currentAd: MedialaanPlayerAd?
        get() = currentAdGroup?.let { adGroup ->
            val index = currentAdBreak?.let { adBreak -> if (adBreak.adverts != null) adBreak.adverts.indexOf(currentVelnodexAd) else -1 }
                    ?: -1
            return@let adGroup.ads.getOrNull(index)
        }

    private var currentAdBreak: AdBreak? = null
    /**
     * Holds ids built by getId; a break whose id is here is skipped by both the playback match and
     * the seek check.
     */
    private val seenAdbreaks = ArrayList<String>()

    /**
     * Content position to return to once a skipped ad break has been played, 0 if none.
     */
    private var targetContentPositionMs = 0L

    private var currentVelnodexAd: Advert? = null

    override fun getStreamProviderName() = "Velnodex"
    /**
     * Reports only the session state, or null when no session exists yet.
     */
    override fun getStreamProviderDebugInformation(): String? {
        var information = ""
        information += "Session: ${velnodexSession?.state}" + "\n"
        return information
    }

    override fun setAdContainer(activity: Activity, container: FrameLayout): View? {
        // Not needed for Velnodex
        return null
    }

    override fun requestAdvertisements(account: MedialaanPlayerAccount?,
                                       player: MedialaanVideoPlayer,
                                       callback: (didFullyInitialize: Boolean, error: MedialaanPlayerError?) -> Unit) {
        // Ad breaks are read from the Velnodex session, so this reports completion immediately.
        callback(true, null)
    }

    override fun pauseAdvertisements() {
        // Not needed for Velnodex
    }

    override fun resumeAdvertisements(): Boolean {
        // Not needed for Velnodex
        return true
    }

    override fun stopAdvertisements() {
        // Not needed for Velnodex
    }

    override fun getAdProviderName() = "Velnodex"

    override fun getAdProviderDebugInformation(): String? {
        var information = ""

        if (adBreaks == null || adBreaks!!.isEmpty()) {
            information += "No Mid-roll slots\n\n"
        } else {
            val slots = adBreaks!!

            information += "Mid-roll slots (${slots.size}):" + "\n"
            for ((slotIndex, slot) in slots.withIndex()) {
                // For example, a slot with startMillis 90000 and duration 30000 shows as starting
                // at 01:30 with a duration of 30 seconds.
                information += "Mid-roll slot ${slotIndex + 1}, starts at ${formatTime(slot.startMillis.toDouble())}, duration of ${slot.duration / 1000} seconds, contains ${slot.adverts.size} ads" + "\n\n"

            }
            information += "\n"
        }

        return information
    }

    /**
     * Format the time into a readable string.
     */
    private fun formatTime(timeInMs: Double): String {
        // Fractions of a second are dropped. For example, 3725000 ms gives 1 h, 2 min and 5 s,
        // formatted as "1:02:05"; 65000 ms has no hours and gives "01:05".
        val timeInSeconds = (timeInMs / 1000).toInt()
        val hour = timeInSeconds / 3600
        val minute = (timeInSeconds - (hour * 3600)) / 60
        val second = timeInSeconds - (hour * 3600) - (minute * 60)

        return if (hour > 0)
            Formatter().format("%d:%02d:%02d", hour, minute, second).toString()
        else
            Formatter().format("%02d:%02d", minute, second).toString()
    }

    override fun requestPlayableAsset(context: Context,
                                      account: MedialaanPlayerAccount?,
                                      player: MedialaanVideoPlayer,
                                      callback: (MedialaanPlayerAsset?, MedialaanPlayerError?) -> Unit) {
        this.videoPlayer = player

        val sessionProperties = SessionNonLinear.SessionNonLinearProperties()
                .sourceUrl(sourceUrl)
        SessionNonLinearStartOver.create(object : EventListener<Session> {
            override fun handle(event: Event<Session>) {
                // The cast throws ClassCastException if the payload is not a start-over session.
                val newYoSession = event.payload as SessionNonLinearStartOver
                velnodexSession = newYoSession
                // The break list is copied from the session in every state, including the failure
                // states.
                adBreaks = velnodexSession?.adBreaks

                when (newYoSession.state) {
                    Session.State.INITIALISED -> {

                        log("VelnodexPresenter", "PlayerLive.initYo - Velnodex analytics session initialised")

                        newYoSession.playerUrl?.let {
                            callback.invoke(MedialaanPlayerAsset(
                                    it,
                                    startPosition,
                                    false,
                                    MedialaanPlayerAsset.ContentType.HLS
                            ), null)
                        }

                        // The state source and listener are attached only to an initialised
                        // session, so analytics callbacks arrive only after a successful start.
                        newYoSession.setPlayerStateSource(playerStateSource)
                        newYoSession.addAnalyticListener(this@MedialaanVelnodexProvider)
                    }
                    Session.State.NOT_INITIALISED -> {
                        callback.invoke(null, MedialaanPlayerError(ERROR_STREAM_PROVIDER_INIT_FAILED))
                        log("VelnodexPresenter", "PlayerLive.initYo - Failed to initialise analytics session")

                    }
                    else -> callback.invoke(null, MedialaanPlayerError(ERROR_STREAM_PROVIDER_INIT_FAILED))
                }
            }

        }, sessionProperties)
    }

    override fun onStreamPlaybackPositionChanged(position: Int): Boolean {
        // The player reports whole seconds, while Velnodex breaks use milliseconds: 12 s becomes
        // 12000 ms.
        val positionMs = position * 1000L
        // While paused, reports are ignored and previousPosition keeps its old value, so a seek
        // made while paused is measured against the position before the pause.
        if (videoPlayer.isPaused()) {
            return true
        }
        // When the seek check redirects the player, the rest of this tick is skipped, but
        // previousPosition still moves to the new position.
        if (!verifyPlayerSeek(position)) {
            previousPosition = position
            return true
        }
        previousPosition = position

        // The stored resume point is dropped once playback has passed it. For example, a target of
        // 120000 with a report of 121 s clears it.
        if (targetContentPositionMs < positionMs && targetContentPositionMs != 0L) {
            targetContentPositionMs = 0L
        }

        // Matches the first unseen break that strictly contains the position. For example, a break
        // at 60000 lasting 30000 matches reports from 61 s to 89 s, but not 60 s or 90 s.
        val newAdBreak =
                adBreaks
                        ?.filter { !seenAdbreaks.contains(it.getId()) }
                        ?.firstOrNull { it.startMillis < positionMs && it.startMillis + it.duration > positionMs }

        // A null advert is handled like being outside any break.
        val advertId = newAdBreak?.getCurrentAdvert(positionMs.toInt())

        if (newAdBreak != null && advertId != null) {
            // adGroup.ads is mapped from the same adverts list, so indices line up between the
            // two.
            val adIndex = newAdBreak.adverts?.indexOf(advertId) ?: 0
            val adGroup = asPlayerAdGroup(newAdBreak, position)
            val ad = adGroup.ads[adIndex]

            // The group start event fires once each time the matched break changes.
            if (currentAdBreak == null || currentAdBreak != newAdBreak) {
                currentAdBreak = newAdBreak
                eventListener?.onAdGroupStart(adGroup)
                log("Starting ad break for ${((newAdBreak.startMillis + newAdBreak.duration) - positionMs)} ms")
            }
            // When the advert changes, the previous ad is finished first; it is looked up in the
            // new break, so an ad from another break gives -1 and no event.
            if (currentVelnodexAd == null || currentVelnodexAd != advertId) {
                currentVelnodexAd?.let { previousAd ->
                    adGroup.ads.getOrNull(newAdBreak.adverts.indexOf(previousAd))?.let { eventListener?.onAdFinished(it) }
                }
                currentVelnodexAd = advertId
            }
            adGroup.ads.getOrNull(adIndex)?.let { eventListener?.onAdPositionChanged(it) }
        } else {
            // Leaving a break finishes its current ad and the group, marks the break as seen and
            // clears the ad state, then resumes at the stored target if playback is behind it.
            currentAdBreak?.let { adBreak ->
                log("Ending ad break at $positionMs")
                val adGroup = asPlayerAdGroup(adBreak, position)
                val currentAdIndex = adBreak.adverts.indexOf(currentVelnodexAd)
                if (currentAdIndex >= 0 && currentAdIndex < adGroup.ads.size) {
                    val ad = adGroup.ads[currentAdIndex]
                    // Mark the current ad as finished
                    eventListener?.onAdFinished(ad)
                }

                eventListener?.onAdGroupFinish(adGroup)
                seenAdbreaks.add(adBreak.getId())
                currentAdBreak = null
                currentVelnodexAd = null
                // For example, a seek from 30 s to 200 s across a break at 60000–90000 is sent to
                // 60000 with target 200000; when the break ends at 90 s, the player seeks to
                // 200000.
                if (targetContentPositionMs > 0L && positionMs < targetContentPositionMs) {
                    videoPlayer.seekTo(targetContentPositionMs)
                    targetContentPositionMs = 0L // Seeking happened
                }
            }
        }

        return true
    }

    /**
     * @return bool: true if no ad had to be skip, false otherwise
     */
    private fun verifyPlayerSeek(position: Int): Boolean {
        val previousPositionMs = previousPosition * 1000L

        val newPositionMs = position * 1000L
        // A small discrepancy between the previous and new position is fine
        if (abs(previousPositionMs - newPositionMs) <= 2000) {
            return true
        }

        // Also catch ad breaks starting up to 1 second after the new position
        val correctedPosition = newPositionMs + 1000

        // A break counts if it starts by correctedPosition and either ends after the old position,
        // or the old position lies past its end and the break spans correctedPosition. lastOrNull
        // picks the latest match in list order. For example, old 30 s, new 200 s and break
        // 60000–90000 qualify, since 60000 ≤ 201000 and 90000 > 30000.
        val skippedOverAdBreak = adBreaks
                ?.filter { it.startMillis <= correctedPosition && it.startMillis + it.duration > previousPositionMs || (previousPositionMs > it.startMillis + it.duration && it.startMillis <= correctedPosition && (it.startMillis + it.duration) > correctedPosition) }
                ?.filter { !seenAdbreaks.contains(it.getId()) }
                ?.lastOrNull()

        // False while an ad break is running and the player has reached the stored target position
        val mayInterfere = currentAdBreak == null || newPositionMs != targetContentPositionMs || newPositionMs <= 0L

        // Requiring an old position above 1000 ms means the first reports after start, when
        // previousPosition is still 0, are never forced back into a break.
        if (mayInterfere && skippedOverAdBreak != null && newPositionMs != previousPositionMs && previousPositionMs > 1000) {
            // Player trying to skip an ad
            videoPlayer.seekTo(skippedOverAdBreak.startMillis)
            if (targetContentPositionMs == 0L) {
                // Store position to skip to later
                targetContentPositionMs = max(newPositionMs, skippedOverAdBreak.startMillis + skippedOverAdBreak.duration)
            }
            return false
        } else if (mayInterfere && skippedOverAdBreak == null) {
            // A seek that skips no unseen break drops any pending resume point.
            targetContentPositionMs = 0L
        }

        return true
    }

    private fun log(message: String) {
        log(this::class.java.simpleName, message)
    }

    private fun log(tag: String, message: String) {
        // Every message is logged at VERBOSE level through the LoggingService found by
        // ServiceProvider.
        ServiceProvider.get(LoggingService::class.java).log(Log.VERBOSE, tag, message)
    }

    /**
     * Positions are converted to seconds from each start and clamped to the range 0 to duration.
     * For example, a break at 60000 lasting 30000 gives 15 at 75 s and 30 at 100 s. slotIndex is
     * -1 if the break is missing from adBreaks, and 0 if adBreaks is null.
     */
    private fun asPlayerAdGroup(adBreak: AdBreak, position: Int): MedialaanPlayerAdGroup {
        val ads = adBreak.adverts.map { advert ->
            return@map MedialaanPlayerAd(
                    position = max(0, position - (advert.startMillis / 1000).toInt()).coerceAtMost(advert.duration / 1000),
                    duration = advert.duration / 1000,
                    clickThroughUrl = advert.linearCreative.videoClicks.clickThroughUrl
            )
        }
        return MedialaanPlayerAdGroup(
                type = MedialaanPlayerAdGroupType.Midroll,
                position = max(0, position - (adBreak.startMillis / 1000).toInt()).coerceAtMost(adBreak.duration / 1000),
                duration = adBreak.duration / 1000,
                slotIndex = adBreaks?.indexOf(adBreak)
                        ?: 0,
                ads = ads
        )
    }

    /**
     * Joins the advert ids with joinToString's default ", " separator, so ids a and b give "a;,
     * b;". Breaks with identical adverts share one id.
     */
    private fun AdBreak.getId(): String {
        return this.adverts.joinToString(transform = { advert -> "${advert.id};" })
    }

    override fun onTimelineUpdateReceived(oldParser: VmapPayload?) {
        // The list is replaced only when the session holds more breaks than are known, but
        // adGroups is rebuilt on every update.
        if ((velnodexSession?.adBreaks?.size ?: 0) > (adBreaks?.size ?: 0)) {
            // New Yo info received
            adBreaks = velnodexSession?.adBreaks
            log("Timeline updated: $adBreaks")
        }

        adGroups = adBreaks?.map { asPlayerAdGroup(it, previousPosition) }
    }

    override fun onAdvertBreakEnd(adBreak: AdBreak?) {
    }

    override fun onAdvertBreakStart(adBreak: AdBreak?) {
        adBreak ?: return

        // An unknown break, as judged by the list's contains check, is appended and the list is
        // re-sorted by startMillis; then adGroups is rebuilt with positions from previousPosition.
        if (adBreaks == null || adBreaks?.contains(adBreak) != true) {
            val adBreaks = adBreaks?.toMutableList() ?: mutableListOf()
            adBreaks.add(adBreak)
            if (adBreaks.size > 1) {
                adBreaks.sortBy { it.startMillis }
            }
            this.adBreaks = adBreaks
            this.adGroups = adBreaks.map { asPlayerAdGroup(it, previousPosition) }
        }
    }

    override fun onStreamLoaded(): Boolean {
        return true
    }


    override fun onStreamPaused() {
    }

    override fun onStreamPlaying() {
    }

    override fun onStreamPlaybackFinished(): Boolean {
        return true
    }




    /**
     * Per-advert callbacks are ignored, because ad events come from position reports instead.
     */
    override fun onAdvertEnd(advert: Advert?) = Unit
    override fun onAdvertStart(advert: Advert?) = Unit
    override fun onTrackingUrlCalled(advert: Advert?, trackingUrl: String?, typeOfTrackingEvent: String?) = Unit
    override fun onVastReceived(newParser: VastPayload?) = Unit

}
