// Stand-in for the ad-insertion SDK's player report (com.velnodex.hls.player, not served by any
// registry): what the player is doing and its playhead in milliseconds.
package com.velnodex.hls.player;

public class PlayerState {
    private final PlaybackState mPlaybackState;
    private final Integer mPlaybackPosition;

    public PlayerState(PlaybackState playbackState, Integer playbackPositionMillis) {
        mPlaybackState = playbackState;
        mPlaybackPosition = playbackPositionMillis;
    }

    public PlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    public Integer getPlaybackPosition() {
        return mPlaybackPosition;
    }
}
