/*
 * Actions to take when an item finishes, each with a numeric id.
 */
package co.selrania.android.medi.videoplayer.core.enums

enum class MedialaanPlayerActionAtItemEnd(val id: Int) {
    Pause(0),
    Repeat(1),
    PlayPrevious(2),
    PlayNext(3)
}
