/*
 * Turns the identity manager's signed-in state into the account the video player takes, or null
 * when that state is incomplete.
 */
package co.selrania.android.core.util

import co.selrania.android.medi.core.gigya.GigyaApiManager
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccountGender
import java.util.Date

fun GigyaApiManager.getMedialaanPlayerAccount(): MedialaanPlayerAccount? {
    val account = this.account
    val masterUser = this.masterUser
    val accessToken = this.getAccessToken()

    // Each value is read once into a local so this check smart-casts it; any null one yields no
    // account.
    return if(account != null && masterUser != null && accessToken != null) {
        // Gender "m" and "f" map to Male and Female; any other code becomes Unknown.
        MedialaanPlayerAccount(
            uid = account.uid,
            uidSignature = account.uidSignature,
            signatureTimestamp = account.signatureTimestamp,
            gender = when(masterUser.gender) {
                "m" -> MedialaanPlayerAccountGender.Male
                "f" -> MedialaanPlayerAccountGender.Female
                else -> MedialaanPlayerAccountGender.Unknown
            },
            birthday = Date(masterUser.birthDate),
            location = account.zipCode,
            medialaanToken = accessToken
        )
    } else {
        null
    }
}
