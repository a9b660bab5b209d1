package co.selrania.android.medi.videoplayer.view

import co.selrania.android.medi.videoplayer.player.MedialaanPlayer

/**
 * Container to share the player between classes
 */
object PlayerRef {
    /**
     * Holds the player for the whole process until it is set back to null.
     */
    var player: MedialaanPlayer? = null
}
