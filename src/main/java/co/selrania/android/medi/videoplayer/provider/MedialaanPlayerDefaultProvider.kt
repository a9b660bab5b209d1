/*
 * Hands back a fixed asset for playback. requestPlayableAsset builds a MedialaanPlayerAsset from
 * the constructor's URL and start position and passes it to the callback synchronously. The name
 * and debug text mark it as the plain-URL source.
 */
package co.selrania.android.medi.videoplayer.provider

import android.content.Context

import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAsset
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerStreamProvider
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanVideoPlayer

/**
 * Default [MedialaanPlayerStreamProvider] implementation.
 *
 * Used to provide a valid asset url.
 */
class MedialaanPlayerDefaultProvider(
    val assetUrl: String,
    val startPosition: Int = 0
) : MedialaanPlayerStreamProvider {
    override fun getStreamProviderName(): String = "Default"
    /**
     * The debug text is "URL: " followed by assetUrl and a newline.
     */
    override fun getStreamProviderDebugInformation(): String? =
        "URL: $assetUrl\n"
    private var context: Context? = null
    private var account: MedialaanPlayerAccount? = null

    /**
     * Provide a valid asset url (and optional start position).
     */
    override fun requestPlayableAsset(
        context: Context,
        account: MedialaanPlayerAccount?,
        player: MedialaanVideoPlayer,
        callback: (MedialaanPlayerAsset?, MedialaanPlayerError?) -> Unit
    ) {
        // Each call overwrites the context and account kept from any earlier call.
        this.context = context
        this.account = account

        // The error argument is always null, so this provider never reports a failure.
        callback(MedialaanPlayerAsset(assetUrl, startPosition), null)
    }

}
