/*
 * Gives the two request modes, on-demand and live, that the provider uses.
 */
package co.selrania.android.medi.videoplayer.provider.freewheel

enum class FreewheelProviderRequestMode {
    OnDemand,
    Live
}
