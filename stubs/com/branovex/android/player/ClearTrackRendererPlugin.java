// Stand-in for com.branovex.android.player.ClearTrackRendererPlugin (renderers for clear audio and video): only the members that the first-commit files call.
package com.branovex.android.player;

import com.branovex.android.drm.DrmConfiguration;
import com.google.android.exoplayer2.drm.DrmSessionManager;

public final class ClearTrackRendererPlugin implements TrackRendererPlugin {
    @Override
    public TrackRendererBuilder create() {
        return new MediaCodecTrackRendererBuilder() {
            @Override
            protected DrmSessionManager createSessionManager(PlayerController controller, DrmConfiguration config, Type type) {
                return null;
            }

            @Override
            public boolean isTypeSupported(Type type, DrmConfiguration drmConfiguration) {
                return (type == Type.Video || type == Type.Audio) && drmConfiguration == null;
            }

            @Override
            public boolean isDefault() {
                return false;
            }
        };
    }
}
