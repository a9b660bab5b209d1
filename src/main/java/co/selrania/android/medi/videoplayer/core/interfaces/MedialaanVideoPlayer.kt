package co.selrania.android.medi.videoplayer.core.interfaces

/**
 * Unified interface to play media. You will get this as a parameter in the requestPlayableAsset and
 * requestAdvertisements when fetching additional data that requires playing media should be loaded. To give an example
 * this can be used to play a loading animation and then the required media hosted somewhere. During the playback of the media
 * the main asset will be paused.
 */
interface MedialaanVideoPlayer {
    /**
     * Positions and durations are Int, while seekTo takes a Long in milliseconds.
     */
    fun play()
    fun pause()
    fun isPlaying():Boolean
    fun isPaused():Boolean
    fun getPosition():Int
    fun getDuration():Int
    fun seekTo(positionInMs:Long)
}
