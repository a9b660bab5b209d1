/*
 * Lists the three ad group kinds that a temporal slot can be tagged with.
 */
package co.selrania.android.medi.videoplayer.provider.freewheel

enum class AdGroupType {
    Preroll,
    Midroll,
    Postroll
}
