// Stand-in for com.branovex.android.player.TrackRendererPlugin (a plugin building renderers): only the members that the first-commit files call or implement.
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;

public interface TrackRendererPlugin {
    enum Type {
        Video, Audio, Subtitle, Other
    }

    interface TrackRendererBuilder {
        RendererCapabilities getRendererCapabilities(Context context, Type type, DrmConfiguration drmConfiguration);

        TrackRendererContainer createRenderer(Type type, PlayerController controller, DrmConfiguration drmConfiguration) throws BranovexPlayerException;

        boolean isTypeSupported(Type type, DrmConfiguration drmConfiguration);

        boolean isDefault();
    }

    final class TrackRendererContainer {
        public final BaseRenderer renderer;
        public final Integer viewId;

        public TrackRendererContainer(BaseRenderer renderer, Integer viewId) {
            this.renderer = renderer;
            this.viewId = viewId;
        }
    }

    TrackRendererBuilder create();
}
