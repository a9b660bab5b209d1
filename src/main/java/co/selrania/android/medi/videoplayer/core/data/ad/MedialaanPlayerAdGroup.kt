/*
 * Groups ads into one slot of a given type, position and duration, and points every listed ad back
 * to this group.
 */
package co.selrania.android.medi.videoplayer.core.data.ad

data class MedialaanPlayerAdGroup(
    val type: MedialaanPlayerAdGroupType,
    val position: Int,
    val duration: Int,
    val slotIndex: Int,
    val ads: List<MedialaanPlayerAd>,
) {
    init {
        ads.forEach { it.adGroup = this }
    }
}
