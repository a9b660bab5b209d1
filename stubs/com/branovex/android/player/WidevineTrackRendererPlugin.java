// Stand-in for com.branovex.android.player.WidevineTrackRendererPlugin (renderers for Widevine content): only the members that the first-commit files call.
package com.branovex.android.player;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

public final class WidevineTrackRendererPlugin implements TrackRendererPlugin {
    @Override
    public TrackRendererBuilder create() {
        return new MediaCodecTrackRendererBuilder() {
            @Override
            protected DrmSessionManager createSessionManager(PlayerController controller, DrmConfiguration config, Type type) throws BranovexPlayerException {
                checkApiLevel(18);
                try {
                    return BranovexDrmSessionManager.newWidevineInstance(controller, config, type);
                } catch (UnsupportedDrmException e) {
                    throw new BranovexPlayerException(2, 13, null, e);
                }
            }

            @Override
            public boolean isTypeSupported(Type type, DrmConfiguration drmConfig) {
                if ((type != Type.Audio && type != Type.Video) || drmConfig == null) {
                    return false;
                }
                Drm drm = DrmUtils.selectBestDrm(type == Type.Audio ? drmConfig.audioDrm : drmConfig.drm);
                return drm == Drm.Widevine;
            }

            @Override
            public boolean isDefault() {
                return false;
            }
        };
    }
}
