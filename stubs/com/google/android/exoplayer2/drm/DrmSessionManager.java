// Stand-in for com.google.android.exoplayer2.drm.DrmSessionManager (ExoPlayer 2 DRM session manager): only the members that the first-commit files call.
package com.google.android.exoplayer2.drm;

import android.os.Looper;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
    boolean canAcquireSession(DrmInitData drmInitData);

    DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData, boolean allowProvisioning);

    void releaseSession(DrmSession<T> drmSession);
}
