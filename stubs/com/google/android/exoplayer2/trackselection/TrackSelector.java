// Stand-in for com.google.android.exoplayer2.trackselection.TrackSelector (ExoPlayer 2 track selector): only the members that the first-commit files call.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
