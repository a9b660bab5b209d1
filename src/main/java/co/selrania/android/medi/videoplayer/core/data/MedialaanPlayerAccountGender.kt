/*
 * Enumerates account genders, each paired with a fixed integer value.
 */
package co.selrania.android.medi.videoplayer.core.data

enum class MedialaanPlayerAccountGender(val value: Int) {
    Unknown(0),
    Male(1),
    Female(2),
}
