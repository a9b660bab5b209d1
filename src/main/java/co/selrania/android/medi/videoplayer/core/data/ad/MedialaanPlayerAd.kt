/*
 * Models one ad with its position, duration, optional click-through URL, bumper flag and custom
 * data.
 */
package co.selrania.android.medi.videoplayer.core.data.ad

import kotlin.collections.emptyMap
import kotlin.properties.Delegates

data class MedialaanPlayerAd(
    val position: Int,
    val duration: Int,
    val clickThroughUrl: String?,
    var isBumperAd: Boolean = false,
    val customData: Map<String, Any> = emptyMap(),
) {
    /**
     * Declared outside the constructor, so equals, hashCode and toString ignore it; it is set by
     * the owning group's init, and reading it earlier throws IllegalStateException.
     */
    var adGroup: MedialaanPlayerAdGroup by Delegates.notNull()
}
