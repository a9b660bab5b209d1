package co.selrania.android.medi.videoplayer.player

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAsset
import co.selrania.android.medi.videoplayer.core.data.MedialaanProviderSet
import co.selrania.android.medi.videoplayer.core.exception.ERROR_PROVIDER_SET_NO_RESULTS
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdProvider
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerDrmProvider
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerItem
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerStreamProvider
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanVideoPlayer

/**
 * Tries the provider sets from the Player Item in order and keeps the first one whose stream,
 * optional DRM and optional ad steps all succeed; a failing step drops that set and moves on to
 * the next.
 */
class MedialaanPlayerItemLoader(
    private val context: Context,
    val playerItem: MedialaanPlayerItem,
    val player: MedialaanVideoPlayer,
    var account: MedialaanPlayerAccount? = null
) {
    var providerError: MedialaanPlayerError? = null
        private set
    var drmProvider: MedialaanPlayerDrmProvider? = null
    var streamProvider: MedialaanPlayerStreamProvider? = null
        private set
    var adProvider: MedialaanPlayerAdProvider? = null
        private set
    var playerAsset: MedialaanPlayerAsset? = null
        private set

    var hasStartedPlayback: Boolean = false

    private var providerSets: MutableList<MedialaanProviderSet> = mutableListOf()
    private var callback: ((Boolean, MedialaanPlayerError?) -> Unit)? = null

    val isLoading: Boolean
        get() {
            // Only true while a callback is pending, so a load started with a null callback
            // reports false even while it is running.
            return (callback != null)
        }

    /*====================================================================================================*/
    /* ~ Provider Set Request & Loading ~                                                                 */
    /*====================================================================================================*/

    /**
     * Requests a set of providers from the Player Item.
     */
    fun loadProviderSet(callback: ((Boolean, MedialaanPlayerError?) -> Unit)? = null) {
        // Reset values
        streamProvider = null
        drmProvider = null
        adProvider = null
        providerError = null
        playerAsset = null

        // Store callback handler
        this.callback = callback

        // Request new provider sets from the Player Item
        playerItem.requestProviders(this.context, this.account) { sets ->
            this.providerSets = sets.toMutableList()
            // Works on a copy so that removing rejected sets never changes the list the Player
            // Item handed over.
            this.loadNextProviderSet()
        }
    }

    private fun loadNextProviderSet() {
        val set = this.providerSets.firstOrNull()
        if (set != null) {
            this.loadStreamProvider(set)
        } else {
            // Reports the error of the last rejected set; code 1001 is used only when none was
            // recorded, for example when the item returned no sets.
            this.callback?.invoke(false, this.providerError ?: MedialaanPlayerError(ERROR_PROVIDER_SET_NO_RESULTS, "No provider sets found."))
            this.callback = null
        }
    }

    /*====================================================================================================*/
    /* ~ Stream Provider Loading ~                                                                        */
    /*====================================================================================================*/

    private fun loadStreamProvider(set: MedialaanProviderSet) {
        // Load the stream provider through the given provider set
        set.streamProvider!!.requestPlayableAsset(this.context, account, player) { asset, error ->
            // Store the given asset
            playerAsset = asset

            // No asset or an error found - Remove the set from the list, because it is unusable and retry
            if (asset == null || error != null) {
                // playerAsset is left as the rejected asset until the next set's stream request
                // replaces it.
                this.providerError = error
                // Removing the set makes firstOrNull pick the next one, so each set is tried at
                // most once per load.
                this.providerSets.remove(set)
                this.loadNextProviderSet()
                return@requestPlayableAsset
            }

            // Store the stream provider for use
            streamProvider = set.streamProvider
            drmProvider = null

            // Start loading the DRM provider
            if (set.drmProvider != null) {
                // drmProvider is reset above, so a set without DRM never keeps an earlier set's
                // value.
                this.loadDrmProvider(set)
            }
            // Or directly continue with the ad provider
            else if (set.adProvider != null) {
                this.loadAdProvider(set)
            }
            // Or stop loading, and use the current set.
            else {
                finishLoading()
            }
        }
    }

    /*====================================================================================================*/
    /* ~ DRM Provider Loading ~                                                                           */
    /*====================================================================================================*/

    private fun loadDrmProvider(set: MedialaanProviderSet) {
        if (set.drmProvider == null) {
            this.finishLoading()
            return
        }

        set.drmProvider!!.requestDrm(context, account) { success, error ->
            // No success or an error found - Remove the set from the list, because it is unusable and retry
            if (!success || error != null) {
                this.providerError = error
                this.providerSets.remove(set)
                this.loadNextProviderSet()
                return@requestDrm
            }

            // Store the DRM provider for later use.
            drmProvider = set.drmProvider

            // Start loading the ad provider.
            this.loadAdProvider(set)
        }
    }

    /*====================================================================================================*/
    /* ~ Ad Provider Loading ~                                                                            */
    /*====================================================================================================*/

    private fun loadAdProvider(set: MedialaanProviderSet) {
        if (set.adProvider == null) {
            this.finishLoading()
            return
        }

        (set.adProvider!!).activity = context as? Activity
        // The ad provider receives a null activity when the context is not an Activity.
        set.adProvider!!.requestAdvertisements(account, player) { success, error ->
            // No success or an error found - Remove the set from the list, because it is unusable and retry
            if (!success || error != null) {
                this.providerError = error
                this.providerSets.remove(set)
                this.loadNextProviderSet()
                return@requestAdvertisements
            }

            // Store the ad provider for later use.
            adProvider = set.adProvider

            // Continue with using this provider.
            this.finishLoading()
        }
    }

    /*====================================================================================================*/
    /* ~ Finish Loading Current Provider Set ~                                                            */
    /*====================================================================================================*/

    private fun finishLoading() {
        // Reset the provider error if a fully usable provider set is found.
        if (this.playerAsset != null) {
            // A non-null asset means the stream step of the chosen set succeeded, so errors left
            // by earlier rejected sets are discarded.
            this.providerError = null
        }

        // Use a handler on the main thread to trigger the callback, because the current
        // function might be operating on a different thread.
        val callback = this.callback
        val sets = this.providerSets
        Handler(Looper.getMainLooper()).post {
            // A load started since has replaced the callback and reset the providers, so this one
            // reports nothing. The callback is cleared once it has been invoked, so it fires at
            // most once per load; clearing the sets stops any later retry.
            if (this.callback === callback) {
                callback?.invoke(true, null)
                this.callback = null
                sets.clear()
            }
        }
    }
}
