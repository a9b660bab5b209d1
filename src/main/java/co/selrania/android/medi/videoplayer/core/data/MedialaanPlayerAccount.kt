/*
 * Holds an account's uid, uid signature, signature timestamp and token, plus optional profile
 * fields that default to Unknown or null.
 */
package co.selrania.android.medi.videoplayer.core.data

import java.util.Date

data class MedialaanPlayerAccount(
    var uid: String,
    var uidSignature: String,
    var signatureTimestamp: String,
    var gender: MedialaanPlayerAccountGender = MedialaanPlayerAccountGender.Unknown,
    var birthday: Date? = null,
    var location: String? = null,
    var medialaanToken: String
)
