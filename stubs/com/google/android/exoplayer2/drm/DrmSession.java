// Stand-in for com.google.android.exoplayer2.drm.DrmSession (ExoPlayer 2 DRM session (with the SDK fork's per-session state and offline key set)): only the members that the first-commit files call.
package com.google.android.exoplayer2.drm;

import java.util.Map;

public interface DrmSession<T extends ExoMediaCrypto> {
    int STATE_RELEASED = 0;
    int STATE_CLOSED = STATE_RELEASED;
    int STATE_ERROR = 1;
    int STATE_OPENING = 2;
    int STATE_OPENED = 3;
    int STATE_OPENED_WITH_KEYS = 4;

    class DrmSessionException extends Exception {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }

    int getState();

    int getState(byte[] sessionId);

    DrmSessionException getError();

    T getMediaCrypto();

    Map<String, String> queryKeyStatus();

    byte[] getOfflineLicenseKeySetId();
}
