// Stand-in for com.branovex.android.player.DrmSessionException (a DRM session error): only the members that the first-commit files call.
package com.branovex.android.player;

import com.google.android.exoplayer2.drm.DrmSession;

public class DrmSessionException extends DrmSession.DrmSessionException {
    public DrmSessionException(Exception cause) {
        super(cause);
    }
}
