// Stand-in for com.google.android.exoplayer2.drm.MediaDrmCallback (ExoPlayer 2 media DRM callback): only the members that the first-commit files call.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public interface MediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
