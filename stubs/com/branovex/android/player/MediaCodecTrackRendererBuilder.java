// Stand-in for com.branovex.android.player.MediaCodecTrackRendererBuilder (the SDK's base builder of decoder renderers): only the members that the first-commit files call or override.
package com.branovex.android.player;

import android.content.Context;
import android.os.Build;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.drm.DrmSessionManager;

/**
 * Builds a renderer of the asked type (decoder-less: it keeps the DRM session manager and the
 * messages it is handed).
 */
public abstract class MediaCodecTrackRendererBuilder implements TrackRendererPlugin.TrackRendererBuilder {

    /** A renderer of one track type that holds the session manager it was built with. */
    public static final class MediaCodecRenderer extends BaseRenderer {
        public final DrmSessionManager drmSessionManager;

        MediaCodecRenderer(int trackType, DrmSessionManager drmSessionManager) {
            super(trackType);
            this.drmSessionManager = drmSessionManager;
        }
    }

    protected void checkApiLevel(int level) throws BranovexPlayerException {
        if (Build.VERSION.SDK_INT < level) {
            throw new BranovexPlayerException(2, 10, "API level " + level + " required", null);
        }
    }

    protected abstract DrmSessionManager createSessionManager(PlayerController controller, DrmConfiguration config, TrackRendererPlugin.Type type) throws BranovexPlayerException;

    @Override
    public RendererCapabilities getRendererCapabilities(Context context, TrackRendererPlugin.Type type, DrmConfiguration drmConfiguration) {
        return new MediaCodecRenderer(trackType(type), null);
    }

    @Override
    public TrackRendererPlugin.TrackRendererContainer createRenderer(TrackRendererPlugin.Type type, PlayerController controller, DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        DrmSessionManager sessionManager = drmConfiguration != null ? createSessionManager(controller, drmConfiguration, type) : null;
        return new TrackRendererPlugin.TrackRendererContainer(new MediaCodecRenderer(trackType(type), sessionManager), null);
    }

    static int trackType(TrackRendererPlugin.Type type) {
        switch (type) {
            case Video:
                return C.TRACK_TYPE_VIDEO;
            case Audio:
                return C.TRACK_TYPE_AUDIO;
            case Subtitle:
                return C.TRACK_TYPE_TEXT;
            default:
                return C.TRACK_TYPE_METADATA;
        }
    }
}
