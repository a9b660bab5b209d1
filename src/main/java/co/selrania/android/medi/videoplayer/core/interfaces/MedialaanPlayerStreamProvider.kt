package co.selrania.android.medi.videoplayer.core.interfaces

import android.content.Context
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAsset
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError

/**
 * Contract for fetching the stream. The callback's asset may be null when the provider reports an
 * error.
 */
interface MedialaanPlayerStreamProvider {
    /**
     * Allows debugging information about the set stream provider
     */
    fun getStreamProviderDebugInformation():String? {
        // Null means no debug information. Only the name is mandatory.
        return null
    }

    /**
     * Allows name about the set stream provider
     */
    fun getStreamProviderName():String

    /**
     * The function you should override to set up your stream. This requires the Context provided by the activity in the
     * view, the account for potential authorization and a callback to return the result of the operation with
     * potential error.
     *
     * Once retrieved through your implementation, you should instantiate a MedialaanPlayerAsset and call the
     * callback with the asset and any potential error.
     */
    fun requestPlayableAsset(context: Context, account:MedialaanPlayerAccount?, player: MedialaanVideoPlayer,
                             callback: (asset:MedialaanPlayerAsset?, error: MedialaanPlayerError?) -> Unit)
}
