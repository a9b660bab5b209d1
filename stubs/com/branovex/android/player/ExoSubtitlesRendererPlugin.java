// Stand-in for com.branovex.android.player.ExoSubtitlesRendererPlugin (the subtitle renderer shown in the SDK's subtitle view): only the members that the first-commit files call.
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.drm.DrmConfiguration;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;

public final class ExoSubtitlesRendererPlugin implements TrackRendererPlugin {
    private static final class TextRenderer extends BaseRenderer {
        TextRenderer() {
            super(C.TRACK_TYPE_TEXT);
        }
    }

    @Override
    public TrackRendererBuilder create() {
        return new TrackRendererBuilder() {
            @Override
            public RendererCapabilities getRendererCapabilities(Context context, Type type, DrmConfiguration drmConfiguration) {
                return new TextRenderer();
            }

            @Override
            public TrackRendererContainer createRenderer(Type type, PlayerController controller, DrmConfiguration drmConfiguration) {
                return new TrackRendererContainer(new TextRenderer(), DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
            }

            @Override
            public boolean isTypeSupported(Type type, DrmConfiguration drmConfiguration) {
                return type == Type.Subtitle;
            }

            @Override
            public boolean isDefault() {
                return true;
            }
        };
    }
}
