// Stand-in for com.google.android.exoplayer2.upstream.RetryCounter (the SDK fork's ExoPlayer 2 retry counter): only the members that the first-commit files call.
package com.google.android.exoplayer2.upstream;

public interface RetryCounter {
}
