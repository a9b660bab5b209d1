// Stand-in for com.google.android.exoplayer2.upstream.RetryCounter (the SDK fork's ExoPlayer 2 retry counter): only the members that the first-commit files call.
package com.google.android.exoplayer2.upstream;

public class RetryCounter {
    public final int maxAttempts;

    public RetryCounter(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }
}
