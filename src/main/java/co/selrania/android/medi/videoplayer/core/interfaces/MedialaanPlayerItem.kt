package co.selrania.android.medi.videoplayer.core.interfaces

import android.content.Context
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsConfig
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.MedialaanProviderSet
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer

/**
 * One playable entry. thumbnailURL and blackout may be null when the item has no such
 * data. requestProviders delivers its result asynchronously through the callback, and account
 * defaults to null for items that need no sign-in.
 */
interface MedialaanPlayerItem {
    /**
     * Used for thumbnail storage on the timeline
     */
    val thumbnailURL: String?

    /**
     * Used to mark this item as blocked in region.
     */
    val blackout: Int?

    /**
     * Used to mark this item as requiring authentication
     */
    val requiresAccount:Boolean

    /**
     * Used to mark this item if it is allowed to show the scrubber
     */
    val canSeek:Boolean

    /**
     * Used to mark the duration of this item.
     */
    val duration:Int

    /**
     * Used to mark the start position of the player item
     */
    val startPosition:Int

    /**
     * This will be called when the playback for this item has been completed
     *
     * Return true here if this class itself provides a follow up item and handles
     * the callback below itself. Otherwise, return false and the player will
     * request the follow up item.
     */
    fun requestFollowUpItem(context: Context, medialaanPlayer: MedialaanPlayer, account:MedialaanPlayerAccount?, callback:(MedialaanPlayerItem?)->Unit):Boolean {
        // Default false leaves the follow-up lookup to the player. An override that returns true
        // must call callback itself with the next item.
        return false
    }

    /**
     * This can be used for analytics tracking
     */
    val analyticsConfig: List<MedialaanPlayerAnalyticsConfig> get() = emptyList()

    /**
     * This will be called to trigger the MedialaanPlayer to check how its streams will be merged with drm
     * As different playerItems can still rely on the same drm, we can reuse a stream with multiple items
     */
    fun requestProviders(context: Context, account: MedialaanPlayerAccount? = null, callback: (List<MedialaanProviderSet>) -> Unit)
}
