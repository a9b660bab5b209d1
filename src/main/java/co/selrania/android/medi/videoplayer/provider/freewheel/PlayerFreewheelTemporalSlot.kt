/*
 * Immutable value that pairs a slot name and ad group type with an integer position.
 */
package co.selrania.android.medi.videoplayer.provider.freewheel

data class PlayerFreewheelTemporalSlot(
    val name: String,
    val type: AdGroupType,
    val position: Int
)
