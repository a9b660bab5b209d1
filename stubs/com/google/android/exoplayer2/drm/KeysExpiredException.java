// Stand-in for com.google.android.exoplayer2.drm.KeysExpiredException (ExoPlayer 2 error): only the members that the first-commit files call.
package com.google.android.exoplayer2.drm;

public final class KeysExpiredException extends Exception {
}
