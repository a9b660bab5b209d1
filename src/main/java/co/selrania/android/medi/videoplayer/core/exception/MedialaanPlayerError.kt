/*
 * Error with a numeric code whose message reads "Player error: code: message ", printing "null"
 * without a message; the throwable form keeps only its message, not the cause.
 */
package co.selrania.android.medi.videoplayer.core.exception

class MedialaanPlayerError(val errorCode: Int, message: String? = null) :
    Error("Player error: $errorCode: $message ") {

    @Suppress("unused")
    constructor(errorCode: Int, throwable: Throwable) : this(errorCode, throwable.message)
}
