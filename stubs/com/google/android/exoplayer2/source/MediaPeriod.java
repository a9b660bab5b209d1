// Stand-in for com.google.android.exoplayer2.source.MediaPeriod (ExoPlayer 2 media period): only the members that the first-commit files call.
package com.google.android.exoplayer2.source;

public interface MediaPeriod {
}
