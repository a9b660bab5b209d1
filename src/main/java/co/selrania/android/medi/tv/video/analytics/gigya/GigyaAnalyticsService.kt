/*
 * Turns player events into Gigya analytics records. trackPlayerEvent finds the item's
 * GigyaAnalyticsConfig and maps the event and the current ad to an action name. trackGigya then
 * builds a base JSON from device, app and video data, adds ad-slot fields, logs it and passes it
 * to the injected GigyaApiManager. Events without a mapping send nothing, and the end of a midroll
 * group also sends a resume record.
 */
package co.selrania.android.medi.tv.video.analytics.gigya

import android.content.Context
import android.util.Log
import co.selrania.android.medi.core.gigya.GigyaApiManager
import co.selrania.android.medi.tv.core.TvDaggerAppController
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsService
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerEvent
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAd
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroup
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroupType
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import javax.inject.Inject
import org.json.JSONObject

class GigyaAnalyticsService(
    private val context: Context,
    private val brand: String
) : MedialaanPlayerAnalyticsService {

    @Inject
    lateinit var gigyaApiManager: GigyaApiManager

    /**
     * Field injection needs the context to be the TvDaggerAppController; any other context fails
     * the cast at construction.
     */
    init {
        (context as TvDaggerAppController).inject(this)
    }

    override fun trackPlayerEvent(event: MedialaanPlayerEvent, position: Int, medialaanPlayer: MedialaanPlayer) {
        // Only the first Gigya config among the item's analytics configs is used; with none, or no
        // current item, the event is dropped.
        val config = medialaanPlayer.currentPlayerItem?.analyticsConfig?.mapNotNull { it as? GigyaAnalyticsConfig }?.firstOrNull()
            ?: return

        // Read once so the action choice and the ad fields below use the same ad state; either may
        // be null.
        val currentAd = medialaanPlayer.currentPlayerItemLoader?.adProvider?.currentAd
        val currentAdGroup = medialaanPlayer.currentPlayerItemLoader?.adProvider?.currentAdGroup

        val action = when(event) {
            MedialaanPlayerEvent.Play -> "play"
            MedialaanPlayerEvent.Playing -> "playing"
            MedialaanPlayerEvent.Paused -> "pause_button"
            MedialaanPlayerEvent.Viewed90pct -> "viewed_90"
            MedialaanPlayerEvent.Completed -> "completed"
            MedialaanPlayerEvent.Finished -> "finished"
            MedialaanPlayerEvent.EnterFullScreen -> "fullscreen_enter"
            MedialaanPlayerEvent.ExitFullScreen -> "fullscreen_exit"
            MedialaanPlayerEvent.WillSeek -> "seek_start"
            MedialaanPlayerEvent.DidSeek -> "seek_stop"
            MedialaanPlayerEvent.NextVideo -> "next_in_list"
            MedialaanPlayerEvent.AdGroupStarted -> "slotstarted"
            MedialaanPlayerEvent.AdGroupCompleted -> "slotcompleted"
            MedialaanPlayerEvent.AdStarted -> {
                // A null ad counts as not a bumper and gives the regular ad action.
                if (currentAd?.isBumperAd == true)
                    "bumperstarted"
                else
                    "adstarted"
            }
            MedialaanPlayerEvent.AdCompleted -> {
                if (currentAd?.isBumperAd == true)
                    "bumpercompleted"
                else
                    "adcompleted"
            }
            MedialaanPlayerEvent.AdClicked -> "adclicked"
            else -> null
        }

        if (action != null) {
            trackGigya(config, action, position, currentAdGroup, currentAd)
        }

        // Main content resumes after a midroll ad group
        if (event == MedialaanPlayerEvent.AdGroupCompleted && currentAd?.adGroup?.type == MedialaanPlayerAdGroupType.Midroll) {
            // Sent without ad group or ad, so it carries slot_type_s "main" and no ad fields.
            trackGigya(config, "resume", position)
        }
    }

    private fun trackGigya(config: GigyaAnalyticsConfig, action: String, position: Int, currentAdGroup: MedialaanPlayerAdGroup? = null, currentAd: MedialaanPlayerAd? = null) {
        val json = getBaseGigyaJson(config, action)

        try {
            // A null group, or any other type, is reported as the main content slot.
            val slotType = when(currentAdGroup?.type) {
                MedialaanPlayerAdGroupType.Preroll -> "preroll"
                MedialaanPlayerAdGroupType.Midroll -> "midroll"
                MedialaanPlayerAdGroupType.Postroll -> "postroll"
                else -> "main"
            }
            json.put("slot_type_s", slotType)
            // org.json drops a key put with null, so these ad fields are absent without an ad;
            // slotIndex 0 is sent as 1.
            json.put("slot_position_i", currentAd?.adGroup?.slotIndex?.plus(1))
            // One-based order of the ad in its group: index 1 gives 2, and an ad not found (-1)
            // gives 0.
            json.put("ad_position_i", currentAd?.adGroup?.ads?.indexOf(currentAd)?.plus(1))
            json.put("position_f", position.toFloat())
            json.put("ad_duration_f", currentAd?.duration?.toFloat())
        }
        catch (e: Exception) {
            // A failure here is only logged; the record is still sent with whatever fields were
            // set.
            Log.e(javaClass.simpleName, e.message, e)
        }

        ServiceProvider.get(LoggingService::class.java).log("PlayerGigyaAnalytics", "Action: '$action', json: ${json.toString(2)}")
        gigyaApiManager.logJson(json)
    }

    private fun getBaseGigyaJson(config: GigyaAnalyticsConfig, action: String): JSONObject {
        return try {
            // Smallest width in dp does not change with rotation; 600 or more counts as tablet.
            val screenSize = context.resources.configuration.smallestScreenWidthDp
            val versionInfo = context.packageManager.getPackageInfo(context.packageName, 0).versionName

            val isTablet = screenSize >= 600

            val videoJson = JSONObject().apply {
                put("id_s", config.id)
                put("program_s", config.programTitle)
                put("duration_i", config.duration)
                // Optional fields are added only when set, while id, program and url are put
                // directly and vanish when null.
                config.episodeId?.let { put("episode_id_s", it) }
                config.cms?.let { put("cms_s", it) }
            }

            JSONObject().apply {
                put("created_l", System.currentTimeMillis())
                put("category_s", "video")
                put("action_s", action)
                put("brand_s", brand)
                put("platform_s", brand)
                put("casting_b", false)
                put("device_s", if (isTablet) "android (tablet)" else "android (phone)")
                put("player_type_s", "native")
                put("url_s", config.websiteUrl)
                put("version_s", versionInfo)
                put("video", videoJson)
            }
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, e.message, e)
            JSONObject()
        }
    }
}
