// Stand-in for com.branovex.android.player.PlayerPlugin (a playback plugin for one stream type): only the members that the first-commit files call or implement.
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;

public interface PlayerPlugin {
    interface DrmInitDataProvider {
        DrmInitDataContainer loadDrmInitData(String url, boolean allowCrossProtocolRedirects, DataSourceFactory dataSourceFactory) throws Exception;
    }

    RendererCapabilities[] getRendererCapabilities(Context context, DrmConfiguration drmConfiguration);

    DrmInitDataProvider createDrmInitDataProvider();

    MediaSource createMediaSource(String url, PlayerController controller);

    List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(PlayerController controller, DrmConfiguration drmConfiguration) throws BranovexPlayerException;

    boolean isFormatSupported(int type, DrmConfiguration drmConfiguration);
}
