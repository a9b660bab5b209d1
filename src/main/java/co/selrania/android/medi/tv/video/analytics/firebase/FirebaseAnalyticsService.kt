package co.selrania.android.medi.tv.video.analytics.firebase

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle

import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsService
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerEvent
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroupType
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * An analytics implementation that propagates events to Firebase.
 *
 * The event name used for analytics uses Firebase-specific formatting (snake_case format).
 *
 * (Known) params that are null (not set by the app) are skipped.
 */
@SuppressLint("MissingPermission")
class FirebaseAnalyticsService(
    context: Context,
) : MedialaanPlayerAnalyticsService {
    /**
     * Lazy, so the Firebase instance is first fetched on the first event that passes the checks
     * below. The application context is used rather than whatever context was passed in.
     */
    private val analytics by lazy { FirebaseAnalytics.getInstance(context.applicationContext) }

    override fun trackPlayerEvent(
        event: MedialaanPlayerEvent,
        position: Int,
        medialaanPlayer: MedialaanPlayer,
    ) {
        // A null current item also ends up skipping the event, the same as a missing config.
        val playerItem = medialaanPlayer.currentPlayerItem
        // Check if we have a matching Firebase config for this player item
        val firebaseAnalyticsConfig =
            playerItem?.analyticsConfig?.firstOrNull { it is FirebaseAnalyticsConfig } as? FirebaseAnalyticsConfig

        // Return early if FirebaseAnalyticsConfig is missing on the player item
        firebaseAnalyticsConfig ?: return

        // Check if we can map this event to a Firebase event name
        // NOTE: Not all MedialaanPlayerEvent's are propagated to Firebase!
        val eventName = getEventName(event) ?: return

        // Contains the actual parameters that will be passed along to Firebase
        val params = Bundle()

        // First inject known defaults
        // Make sure to keep these up-to-date and in sync with ALL FirebaseAnalyticsConfig properties that exist!
        // These are Firebase event parameters, so should be separated with underscores (e.g. video_id instead of videoId)
        params.putString("video_player_version", MedialaanPlayer.VERSION)
        // Always sent, as "true" or "false", unlike the nullable fields below.
        params.putString("video_login_required", firebaseAnalyticsConfig.loginRequired.toString())

        // Make sure params are only added if they're not null!

        firebaseAnalyticsConfig.itemId?.let { params.putString("item_id", it) }
        // itemTitle is sent under "video_title", not "item_title".
        firebaseAnalyticsConfig.itemTitle?.let { params.putString("video_title", it) }

        firebaseAnalyticsConfig.videoId?.let { params.putString("video_id", it) }

        firebaseAnalyticsConfig.channel?.let { params.putString("video_channel", it) }
        firebaseAnalyticsConfig.seasonId?.let { params.putString("season_id", it) }
        firebaseAnalyticsConfig.episodeId?.let { params.putString("episode_id", it) }
        firebaseAnalyticsConfig.programId?.let { params.putString("program_id", it) }
        firebaseAnalyticsConfig.programTitle?.let { params.putString("program_title", it) }
        // programParentSeriesOid is sent under the key "program_oid".
        firebaseAnalyticsConfig.programParentSeriesOid?.let { params.putString("program_oid", it) }

        // Type and origin are both sent when both are set. Unknown adds nothing, so the parameter
        // is left out rather than sent as "unknown".
        firebaseAnalyticsConfig.type?.let {
            when (it) {
                FirebaseAnalyticsConfig.Type.Unknown -> {} // nop
                FirebaseAnalyticsConfig.Type.Embed -> params.putString("video_type", "embed")
                FirebaseAnalyticsConfig.Type.Long -> params.putString("video_type", "long")
                FirebaseAnalyticsConfig.Type.Recipe -> params.putString("video_type", "recipe")
                FirebaseAnalyticsConfig.Type.Short -> params.putString("video_type", "short")
                FirebaseAnalyticsConfig.Type.Tip -> params.putString("video_type", "tip")
                FirebaseAnalyticsConfig.Type.Blog -> params.putString("video_type", "blog")
            }
        }

        firebaseAnalyticsConfig.origin?.let {
            when (it) {
                FirebaseAnalyticsConfig.Origin.Unknown -> {} // nop
                FirebaseAnalyticsConfig.Origin.Drupal -> params.putString("video_origin", "drupal")
                FirebaseAnalyticsConfig.Origin.Vod -> params.putString("video_origin", "vod")
                FirebaseAnalyticsConfig.Origin.StreamLive -> params.putString("video_origin", "stream-live")
                FirebaseAnalyticsConfig.Origin.NearLive -> params.putString("video_origin", "near-live")
            }
        }

        val adGroup = medialaanPlayer.currentPlayerItemLoader?.adProvider?.currentAdGroup
        // With no loader, ad provider or ad group, or with any other group type, the event is
        // tagged as "main" content.
        val slotType = when (adGroup?.type) {
            MedialaanPlayerAdGroupType.Preroll -> "preroll"
            MedialaanPlayerAdGroupType.Midroll -> "midroll"
            MedialaanPlayerAdGroupType.Postroll -> "postroll"
            else -> "main"
        }
        params.putString("video_slot_type", slotType)

        // The bundle always holds at least the player version, login flag and slot type.
        analytics.logEvent(eventName, params)
    }

    /**
     * Events not listed here return null, and the caller then logs nothing.
     */
    private fun getEventName(event: MedialaanPlayerEvent): String? {
        return when (event) {
            MedialaanPlayerEvent.Play -> "play"
            MedialaanPlayerEvent.Playing -> "playing"
            MedialaanPlayerEvent.Resume -> "resume"
            MedialaanPlayerEvent.Paused -> "pause"
            MedialaanPlayerEvent.Viewed25pct -> "viewed25pct"
            MedialaanPlayerEvent.Viewed50pct -> "viewed50pct"
            MedialaanPlayerEvent.Viewed75pct -> "viewed75pct"
            MedialaanPlayerEvent.Viewed90pct -> "viewed90pct"
            MedialaanPlayerEvent.Completed -> "completed"
            MedialaanPlayerEvent.Finished -> "finished"
            // Entering and leaving fullscreen share one event name, so the logged params do not
            // show the direction.
            MedialaanPlayerEvent.EnterFullScreen -> "video_fullscreen_change"
            MedialaanPlayerEvent.ExitFullScreen -> "video_fullscreen_change"
            MedialaanPlayerEvent.WillSeek -> "seeking"
            MedialaanPlayerEvent.DidSeek -> "seeked"
            MedialaanPlayerEvent.VolumeChanged -> "volume_change"
            MedialaanPlayerEvent.AdGroupStarted -> "adbreak_started"
            MedialaanPlayerEvent.AdGroupCompleted -> "adbreak_ended"
            MedialaanPlayerEvent.AdStarted -> "ad_started"
            MedialaanPlayerEvent.AdCompleted -> "ad_ended"
            // We don't map the other event types
            else -> null
        }
    }
}
