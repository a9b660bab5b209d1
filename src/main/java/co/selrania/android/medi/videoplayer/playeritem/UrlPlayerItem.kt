/*
 * Wraps a fixed asset URL as a playable item. When asked for providers, it puts its URL and start
 * position in one MedialaanPlayerDefaultProvider inside a single MedialaanProviderSet, and passes
 * that list straight to the callback.
 */
package co.selrania.android.medi.videoplayer.playeritem

import android.content.Context

import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.MedialaanProviderSet
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerItem
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer
import co.selrania.android.medi.videoplayer.provider.MedialaanPlayerDefaultProvider

open class UrlPlayerItem(
    val assetUrl: String,
    override val startPosition: Int = 0,
    override val duration: Int = 0,
    override val thumbnailURL: String? = null
) : MedialaanPlayerItem {
    /**
     * Both fields are final with private setters, so subclasses cannot change them; as nothing
     * here assigns them, they stay null and false.
     */
    final override var blackout: Int? = null
        private set
    final override var requiresAccount: Boolean = false
        private set
    override val canSeek: Boolean = true

    /**
     * [MedialaanPlayerDefaultProvider] provider to request a valid asset url.
     */
    override fun requestProviders(
        context: Context,
        account: MedialaanPlayerAccount?,
        callback: (List<MedialaanProviderSet>) -> Unit
    ) {
        // The context and account are not passed on, and the callback runs synchronously before
        // this method returns.
        val provider = MedialaanPlayerDefaultProvider(assetUrl, startPosition)
        callback(listOf(MedialaanProviderSet(provider)))
    }
}
