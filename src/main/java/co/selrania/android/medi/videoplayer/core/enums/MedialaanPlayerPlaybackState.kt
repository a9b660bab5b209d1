/*
 * Playback states: content states use codes in the 10s, ad states in the 20s.
 */
package co.selrania.android.medi.videoplayer.core.enums

enum class MedialaanPlayerPlaybackState(val value: Int) {
    None(0),
    Buffering(1),
    Playing(10),
    Paused(11),
    AdsPlaying(20),
    AdsPaused(21);
}
