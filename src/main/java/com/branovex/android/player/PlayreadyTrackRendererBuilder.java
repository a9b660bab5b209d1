/*
 * Selects PlayReady DRM session managers for audio and video renderers. isTypeSupported accepts a
 * track only when the device supports PlayReady and the configuration names PlayReady for that
 * track kind. createSessionManager then requires API level 18 and wraps DRM setup failures in a
 * player exception.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

class PlayreadyTrackRendererBuilder extends MediaCodecTrackRendererBuilder {
    /**
     * Audio tracks are matched against audioDrm and video tracks against drm. For example,
     * drm=Playready with a different audioDrm makes video true and audio false. A null
     * configuration is always unsupported.
     */
    @Override
    public boolean isTypeSupported(@NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfig) {
        if (type != TrackRendererPlugin.Type.Audio && type != TrackRendererPlugin.Type.Video) {
            return false;
        }
        if (!DrmUtils.isDrmSupported(Drm.Playready)) {
            return false;
        }
        if (drmConfig == null) {
            return false;
        }
        if (type == TrackRendererPlugin.Type.Audio) {
            return drmConfig.audioDrm == Drm.Playready;
        } else {
            return drmConfig.drm == Drm.Playready;
        }
    }

    /**
     * Fails early on devices below API 18. UnsupportedDrmException is rethrown as
     * BranovexPlayerException with codes 2 and 13, keeping the original as cause.
     */
    @Override
    protected DrmSessionManager createSessionManager(@NonNull PlayerController controller, @Nullable DrmConfiguration config, TrackRendererPlugin.Type type) throws BranovexPlayerException {
        checkApiLevel(18);
        try {
            return BranovexDrmSessionManager.newPlayreadyInstance(controller, config, type);
        } catch (UnsupportedDrmException e) {
            throw new BranovexPlayerException(2, 13, null, e);
        }
    }

    @Override
    public boolean isDefault() {
        return true;
    }
}
