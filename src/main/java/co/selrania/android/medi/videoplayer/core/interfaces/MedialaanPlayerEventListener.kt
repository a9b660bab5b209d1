package co.selrania.android.medi.videoplayer.core.interfaces

import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError

/**
 * Player-level events for the host application. onTimeChanged reports milliseconds.
 * onCurrentItemChanged receives the new item, not the previous one. onVideoError always receives a
 * non-null error.
 */
interface MedialaanPlayerEventListener {
    /**
     * Called when the player's item changes the current playerItem (the new item)
     */
    fun onCurrentItemChanged(playerItem: MedialaanPlayerItem)

    /**
     * Called when the player's item list has been changed
     */
    fun onPlayerItemListChanged(playerItems: List<MedialaanPlayerItem>)

    /**
     * Called if the current playerItem requires an account to be played
     */
    fun onSignInRequired(playerItem: MedialaanPlayerItem)

    /**
     * Called when the player changes timeline
     */
    fun onTimeChanged(timeInMs:Long)

    /**
     * Called when the player evaluates a stuck buffer
     */
    fun onStuckBufferingStart()

    /**
     * Called when the player has an end to the stuck buffer
     */
    fun onStuckBufferingEnd()

    /**
     * Called when the current item has been finished (for example when next item is triggered)
     */
    fun onVideoCompleted()

    /**
     * Called when the video player starts playing
     */
    fun onVideoPlaying()

    /**
     * Called when the video player is paused
     */
    fun onVideoPaused()

    /**
     * Called when the player encounters an error
     */
    fun onVideoError(error: MedialaanPlayerError)
}
