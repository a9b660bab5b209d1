/*
 * Adapts a Branovex PlayerController to MedialaanVideoPlayer by forwarding play and pause and by
 * rescaling positions between the controller's units and the interface's.
 */
package co.selrania.android.medi.videoplayer.player

import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanVideoPlayer
import com.branovex.android.player.PlayerController

/**
 * Wraps a Branovex PlayerController as a MedialaanVideoPlayer
 */
class BranovexPlayerWrapper(var playerController: PlayerController) : MedialaanVideoPlayer {
    override fun play() {
        playerController.play()
    }

    override fun pause() {
        playerController.pause()
    }

    override fun isPlaying(): Boolean {
        return playerController.playerState == PlayerController.State.Playing
    }

    override fun isPaused(): Boolean {
        // Every controller state other than Playing counts as paused.
        return !isPlaying()
    }

    override fun getPosition(): Int {
        // Integer division drops the remainder: a controller position of 7,500,000 gives 7.
        return (playerController.position / 1000000).toInt()
    }

    override fun getDuration(): Int {
        return (playerController.duration / 1000000).toInt()
    }

    override fun seekTo(positionInMs: Long) {
        // Milliseconds are multiplied by 1000, so seekTo(2500) sets 2,500,000.
        playerController.position = positionInMs * 1000
    }
}
