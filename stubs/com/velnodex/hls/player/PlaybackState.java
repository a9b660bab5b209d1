// Stand-in for the ad-insertion SDK's player states (com.velnodex.hls.player, not served by any
// registry): the states the sessions read.
package com.velnodex.hls.player;

public enum PlaybackState {
    PLAYHEAD_UPDATE, PLAYING, PAUSED, FINISHED
}
