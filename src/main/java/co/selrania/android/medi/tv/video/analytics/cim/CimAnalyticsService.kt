/*
 * Forwards player events to the Gemius stream tracker, tagging every program with one analytics
 * name. Each call looks up the current item's CIM config and does nothing when there is none. A
 * Play event opens a new program built from that config. Other events are mapped to tracker event
 * types and reported against the config id at the player's current position, while unmapped events
 * are dropped. Exceptions while reporting a mapped event go to crash logging instead of being
 * thrown.
 */
package co.selrania.android.medi.tv.video.analytics.cim

import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsService
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerEvent
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.gemius.sdk.stream.EventProgramData
import com.gemius.sdk.stream.Player
import com.gemius.sdk.stream.ProgramData

class CimAnalyticsService(private val cimTracker: Player, private val analyticsName: String) :
    MedialaanPlayerAnalyticsService {

    override fun trackPlayerEvent(
        event: MedialaanPlayerEvent,
        position: Int,
        medialaanPlayer: MedialaanPlayer
    ) {
        // Only the first config of CimAnalyticsConfig type counts; a missing player item, config
        // list or match leaves mediaConfig null and the event is ignored.
        val mediaConfig =
            medialaanPlayer.currentPlayerItem?.analyticsConfig?.firstOrNull { it is CimAnalyticsConfig } as? CimAnalyticsConfig

        mediaConfig?.let {
            if (event == MedialaanPlayerEvent.Play) {
                // Play registers the program and its metadata instead of sending a program event.
                cimTracker.newProgram(mediaConfig.id, getCimProgramData(mediaConfig))
            } else {
                var eventType: Player.EventType? = null

                // The end of an ad group, seek or buffering, as well as Playing and Resume, all
                // map back to PLAY; events without a case leave eventType null and send nothing.
                when (event) {
                    MedialaanPlayerEvent.AdGroupStarted -> eventType = Player.EventType.BREAK
                    MedialaanPlayerEvent.AdGroupCompleted -> eventType = Player.EventType.PLAY
                    MedialaanPlayerEvent.Playing -> eventType = Player.EventType.PLAY
                    MedialaanPlayerEvent.Paused -> eventType = Player.EventType.PAUSE
                    MedialaanPlayerEvent.Resume -> eventType = Player.EventType.PLAY
                    MedialaanPlayerEvent.Completed -> eventType = Player.EventType.COMPLETE
                    MedialaanPlayerEvent.WillSeek -> eventType = Player.EventType.SEEK
                    MedialaanPlayerEvent.DidSeek -> eventType = Player.EventType.PLAY
                    MedialaanPlayerEvent.BufferingStart -> eventType = Player.EventType.BUFFER
                    MedialaanPlayerEvent.BufferingEnd -> eventType = Player.EventType.PLAY
                    MedialaanPlayerEvent.VideoPlayerClosed -> eventType = Player.EventType.STOP
                    else -> Unit
                }

                eventType?.let {
                    // The position is read from the player at report time; the method's position
                    // parameter is not used.
                    trackCim(it, mediaConfig, medialaanPlayer.position)
                }
            }
        }
    }

    private fun trackCim(type: Player.EventType, cimConfig: CimAnalyticsConfig, position: Int) {
        try {
            // Events are keyed by the same config id that newProgram received for this item.
            cimTracker.programEvent(cimConfig.id, position, type, getCimEventProgramData())
            ServiceProvider.get(LoggingService::class.java)
                .log("PlayerCimAnalytics", "Type: '$type', position: $position")
        } catch (exception: Exception) {
            // Any exception from reporting or logging stops here after being passed to crash
            // logging, so event handling carries on.
            ServiceProvider.get(CrashLoggingService::class.java).logException(exception)
        }
    }

    private fun getCimEventProgramData(): EventProgramData {
        val eventProgramData = EventProgramData()
        // Every event carries the same fixed data, autoplay on and part 1, whatever the item.
        eventProgramData.setAutoPlay(true)
        eventProgramData.setPartID(1)
        return eventProgramData
    }

    /**
     * Copies config fields onto the program description, passing null fields through as they are;
     * analyticsName is sent under the "se" key for every program.
     */
    private fun getCimProgramData(cimConfig: CimAnalyticsConfig): ProgramData {
        val programData = ProgramData()
        programData.setName(cimConfig.title)
        programData.setDuration(cimConfig.duration)
        programData.setProgramType(ProgramData.ProgramType.VIDEO)
        programData.setSeries(cimConfig.programTitle)
        programData.addCustomParameter("sourceType", cimConfig.sourceType)
        programData.addCustomParameter("tv", cimConfig.websiteUrl)
        programData.addCustomParameter("ct", cimConfig.contentType)
        programData.addCustomParameter("se", analyticsName)
        return programData
    }
}
