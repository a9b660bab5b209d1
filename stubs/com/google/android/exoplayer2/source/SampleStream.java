// Stand-in for com.google.android.exoplayer2.source.SampleStream (ExoPlayer 2 sample stream (with the SDK fork's cancelLoading)): only the members that the first-commit files call.
package com.google.android.exoplayer2.source;

public interface SampleStream {
    void cancelLoading();
}
