// Stand-in for com.branovex.android.player.PlayreadyTrackRendererPlugin (renderers for PlayReady content): only the members that the first-commit files call.
package com.branovex.android.player;

public final class PlayreadyTrackRendererPlugin implements TrackRendererPlugin {
    @Override
    public TrackRendererBuilder create() {
        return new PlayreadyTrackRendererBuilder();
    }
}
