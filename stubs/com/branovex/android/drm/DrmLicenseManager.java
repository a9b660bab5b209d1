// Stand-in for com.branovex.android.drm.DrmLicenseManager (a DRM session manager that also fetches and removes licences): only the members that the first-commit files call or implement.
package com.branovex.android.drm;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;

public interface DrmLicenseManager<T extends ExoMediaCrypto> extends DrmSessionManager<T> {
    void load(DrmInitData videoInitData, DrmInitData audioInitData) throws Exception;

    void remove() throws Exception;

    void close();

    void onComponentError(DrmLicenseManagerComponent component, Exception e);
}
