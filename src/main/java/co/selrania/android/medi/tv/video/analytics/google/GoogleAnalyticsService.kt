/*
 * Turns player events into Google Analytics events, but only for player items that carry a
 * GoogleAnalyticsConfig. trackPlayerEvent finds that config on the current item and maps the event
 * to an action string. Ad events get a prefix naming the current ad group. It then calls
 * trackAnalytics, which logs the action, sets the custom dimension and sends the event under
 * category "video" with the config's label.
 */
package co.selrania.android.medi.tv.video.analytics.google

import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsService
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerEvent
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroupType
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.analytics.AnalyticsService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import java.util.Locale

class GoogleAnalyticsService : MedialaanPlayerAnalyticsService {

    /**
     * Looked up once, when this service is constructed, and reused for every event.
     */
    private val analytics: AnalyticsService = ServiceProvider.get(AnalyticsService::class.java)

    override fun trackPlayerEvent(
        event: MedialaanPlayerEvent,
        position: Int,
        medialaanPlayer: MedialaanPlayer
    ) {
        // Returns early when there is no current item or it has no GoogleAnalyticsConfig; if
        // several match, the first one wins.
        val config =
            medialaanPlayer.currentPlayerItem?.analyticsConfig?.firstOrNull { it is GoogleAnalyticsConfig } as? GoogleAnalyticsConfig
                ?: return
        // Null when there is no loader, ad provider, current ad or ad group, which falls through
        // to the empty prefix.
        val adGroupType = medialaanPlayer.currentPlayerItemLoader?.adProvider?.currentAd?.adGroup?.type
        val adPrefix = when (adGroupType) {
            MedialaanPlayerAdGroupType.Preroll -> {
                "preroll"
            }
            MedialaanPlayerAdGroupType.Midroll -> {
                "midroll"
            }
            MedialaanPlayerAdGroupType.Postroll -> {
                "postroll"
            }
            else -> {
                ""
            }
        }
        var action: String? = null
        // Midroll plus AdClicked gives "midroll_adclicked", while an ad event with no known ad
        // group gives "_adstarted".
        when (event) {
            MedialaanPlayerEvent.AdStarted -> {
                action = "${adPrefix}_adstarted"
            }
            MedialaanPlayerEvent.AdCompleted -> {
                action = "${adPrefix}_adcompleted"
            }
            MedialaanPlayerEvent.AdClicked -> {
                action = "${adPrefix}_adclicked"
            }
            MedialaanPlayerEvent.Play -> {
                action = "play"
            }
            MedialaanPlayerEvent.Playing -> {
                action = "playing"
            }
            MedialaanPlayerEvent.Paused -> {
                action = "pause_button"
            }
            MedialaanPlayerEvent.Viewed90pct -> {
                action = "viewed_90"
            }
            MedialaanPlayerEvent.Completed -> {
                action = "completed"
            }
            MedialaanPlayerEvent.Finished -> {
                action = "finished"
            }
            MedialaanPlayerEvent.EnterFullScreen -> {
                action = "fullscreen_enter"
            }
            MedialaanPlayerEvent.ExitFullScreen -> {
                action = "fullscreen_exit"
            }
            MedialaanPlayerEvent.WillSeek -> {
                action = "seek_start"
            }
            MedialaanPlayerEvent.DidSeek -> {
                action = "seek_stop"
            }
            else -> {
                // Unlisted events such as Resume, Viewed50pct or BufferingStart are dropped
                // without logging or tracking.
                return
            }
        }

        // Playing events carry value 2; every other action sends 0.
        val value = if (event == MedialaanPlayerEvent.Playing)
            2
        else
            0

        if (action != null) {
            trackAnalytics(config, action, value)
        }
    }

    /**
     * Sets dimension 2 before every event, so it is refreshed from the current config each time; a
     * null customDimension is sent as an empty string.
     */
    private fun trackAnalytics(config: GoogleAnalyticsConfig, action: String, eventValue: Int = 0) {
        ServiceProvider.get(LoggingService::class.java)
            .log("PlayerGoogleAnalytics", "Action: '$action', value: $eventValue")
        analytics.setDimension(2, config.customDimension.orEmpty())
        // English locale rules keep the lowercasing independent of the device locale; a null label
        // stays null.
        val label = config.label?.lowercase(Locale.ENGLISH)
        analytics.trackEvent("video", action, label, eventValue.toLong())
    }
}
