// Stand-in for com.google.android.exoplayer2.source.DeferredMediaPeriod (ExoPlayer 2 deferred media period): only the members that the first-commit files call.
package com.google.android.exoplayer2.source;

public final class DeferredMediaPeriod implements MediaPeriod {
    public final MediaSource mediaSource;

    public DeferredMediaPeriod(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }
}
