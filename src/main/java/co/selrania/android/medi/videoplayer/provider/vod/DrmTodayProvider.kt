/*
 * Provides the DRM license settings for one asset. requestDrm builds a license configuration from
 * the account's uid and token and this provider's asset id. It stores the result in
 * drmConfiguration and then reports success through the callback. drmConfiguration stays null
 * until a request with a non-null account has run.
 */
package co.selrania.android.medi.videoplayer.provider.vod

import android.content.Context
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.exception.ERROR_DRM_PROVIDER_NO_ACCOUNT
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerDrmProvider
import com.branovex.android.drm.Drm
import com.branovex.android.drm.DrmConfiguration
import com.branovex.android.drm.DrmTodayConfiguration

class DrmTodayProvider(private val assetId: String) : MedialaanPlayerDrmProvider {
    override var drmConfiguration: DrmConfiguration? = null

    override val drmProviderName: String
        get() = "VOD-DRM"

    override fun requestDrm(context: Context, account: MedialaanPlayerAccount?, callback: (success: Boolean, error: MedialaanPlayerError?) -> Unit) {

        // Without an account there is no uid or token to build the configuration from. The method
        // fails at once and leaves drmConfiguration as it was.
        if(account == null) {
            callback.invoke(false, MedialaanPlayerError(ERROR_DRM_PROVIDER_NO_ACCOUNT))
            return
        }

        drmConfiguration = DrmTodayConfiguration.Builder(
            "https://lic.drmtoday.com",
            account.uid,
            account.medialaanToken,
            "YOUR_MERCHANT_ID",
            assetId,
            Drm.BestAvailable
        ).get()

        // The callback runs synchronously on the caller's thread, right after the configuration is
        // stored.
        callback.invoke(true, null)
    }

}
