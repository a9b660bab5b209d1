/*
 * Ad group kinds by when they play relative to content; the integer isn't kept as a property.
 */
package co.selrania.android.medi.videoplayer.core.data.ad

enum class MedialaanPlayerAdGroupType(value: Int) {
    Unknown(0),
    Preroll(1),
    Midroll(2),
    Postroll(3)
}
