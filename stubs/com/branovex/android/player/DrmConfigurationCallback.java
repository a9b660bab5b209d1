// Stand-in for com.branovex.android.player.DrmConfigurationCallback (a licence callback that takes DRM configuration updates): only the members that the first-commit files call or implement.
package com.branovex.android.player;

import com.branovex.android.drm.DrmConfiguration;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

public interface DrmConfigurationCallback extends MediaDrmCallback {
    void updateDrmConfiguration(DrmConfiguration drmConfiguration);
}
