/*
 * Groups a required stream provider with optional ad and DRM providers, which are null when not
 * supplied; as a data class, two sets are equal when their providers are equal.
 */
package co.selrania.android.medi.videoplayer.core.data

import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdProvider
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerDrmProvider
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerStreamProvider

data class MedialaanProviderSet(
    val streamProvider: MedialaanPlayerStreamProvider,
    val adProvider: MedialaanPlayerAdProvider? = null,
    val drmProvider: MedialaanPlayerDrmProvider? = null
)
