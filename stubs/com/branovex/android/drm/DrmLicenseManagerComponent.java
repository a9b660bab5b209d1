// Stand-in for com.branovex.android.drm.DrmLicenseManagerComponent (a plugin told of DRM session events): only the members that the first-commit files call.
package com.branovex.android.drm;

import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;

public interface DrmLicenseManagerComponent {
    void init(DrmLicenseManager manager, DrmConfiguration configuration, PlayerController controller);

    void sessionAcquired(DrmInitData drmInitData);

    void sessionClosed();

    void sessionReleased(DrmSession session);
}
