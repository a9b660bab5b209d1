package co.selrania.android.medi.videoplayer.core.interfaces

/**
 * UI-facing callbacks. Fullscreen entry and exit arrive as separate calls rather than as one
 * toggle with a flag.
 */
interface MedialaanPlayerViewListener {

    /**
     * Triggered when the item changes (relevant to move from inside to outside the player or from the outside to inside)
     */
    fun onCurrentItemChanged(playerItem: MedialaanPlayerItem)

    /**
     * Triggered when the list changes to know to show the timeline or not
     */
    fun onPlayerItemListChanged(playerItems: List<MedialaanPlayerItem>)

    /**
     * Triggered when the player goes fullscreen
     */
    fun onFullscreenEntered()

    /**
     * Triggered when the player leaves fullscreen
     */
    fun onFullscreenExited()
}
