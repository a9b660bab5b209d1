// Stand-in for com.google.android.exoplayer2.ExoPlaybackException (ExoPlayer 2 playback error): only the members that the first-commit files call.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
