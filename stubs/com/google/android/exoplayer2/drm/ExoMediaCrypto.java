// Stand-in for com.google.android.exoplayer2.drm.ExoMediaCrypto (ExoPlayer 2 media crypto marker): only the members that the first-commit files call.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
