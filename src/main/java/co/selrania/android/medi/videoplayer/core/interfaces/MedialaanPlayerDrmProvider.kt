package co.selrania.android.medi.videoplayer.core.interfaces

import android.content.Context
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError
import com.branovex.android.drm.DrmConfiguration

/**
 * Contract for a DRM integration. requestDrm gives its result only through the callback, not as a
 * return value. error is nullable, so a call can succeed without one. drmConfiguration is
 * nullable, so callers must allow for no configuration being set.
 */
interface MedialaanPlayerDrmProvider {
    /**
     * Mandatory property that helps with naming this DRM provider.
     */
    val drmProviderName:String

    /**
     * DrmConfiguration that is needed for the player, for example to pass tokens of providers who demand
     * them for authentication.
     */
    var drmConfiguration: DrmConfiguration?

    /**
     * The function you should override to set up your DRM. This requires the account for potential authorization,
     * the player instance for control and a callback to return the result of the operation with potential error.
     *
     * You could for example set the player's DrmConfiguration and let it scan for various PSSH (DRM payload)
     * inside the stream by calling DrmManager.getInstance(context).assetFragmentsReady(assetFragmentCollection),
     * using playerController.playerView.addListener(object : DefaultPlayerView.UIEventListener {}) in order to be informed
     * when it is safe to scan DRM collections.
     */
    fun requestDrm(context: Context, account: MedialaanPlayerAccount?, callback: (success: Boolean, error: MedialaanPlayerError?) -> Unit)
}
