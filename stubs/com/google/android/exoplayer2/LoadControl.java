// Stand-in for com.google.android.exoplayer2.LoadControl (ExoPlayer 2 load control): only the members that the first-commit files call.
package com.google.android.exoplayer2;

public interface LoadControl {
}
