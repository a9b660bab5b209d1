// Stand-in for com.branovex.android.player.ExtractorPlayerPlugin (the SDK's progressive-file playback plugin): only the members that the first-commit files call.
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays progressive files (content type 3) with the same renderers as the DASH plugin. No extractor
 * stands in here, so the file's source is one window of unknown duration that is not read.
 */
public class ExtractorPlayerPlugin implements PlayerPlugin {
    /** Nothing in the tree asks a player plugin for its capabilities. */
    @Override
    public RendererCapabilities[] getRendererCapabilities(Context context, DrmConfiguration drmConfiguration) {
        return null;
    }

    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        return null;
    }

    @Override
    public MediaSource createMediaSource(String url, PlayerController controller) {
        return new MediaSource() {
            @Override
            public Timeline prepareSource() {
                return Timeline.single(C.TIME_UNSET, false, C.TIME_UNSET, 0);
            }

            @Override
            public Object getManifest() {
                return null;
            }

            @Override
            public long getLiveEdge(boolean allowEstimation) {
                return C.TIME_UNSET;
            }
        };
    }

    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(PlayerController controller, DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<TrackRendererPlugin.TrackRendererContainer> containers = new ArrayList<>();
        containers.add(builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Video));
        containers.add(builder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Audio));
        return containers;
    }

    @Override
    public boolean isFormatSupported(int type, DrmConfiguration drmConfiguration) {
        return type == C.TYPE_OTHER;
    }
}
