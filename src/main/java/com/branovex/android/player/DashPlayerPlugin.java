/*
 * Provides DASH playback to the player by reporting renderer capabilities, building a configured
 * DashMediaSource, creating renderer containers and supplying a DashDrmInitDataProvider. Renderer
 * capabilities and renderers are produced through a fresh BasePlayerModelBuilder on each call.
 * createMediaSource reads the controller's PlayerConfig and falls back to PlayerSDK static
 * defaults when the config is null. It then wires retry counters, an optional source error
 * listener, an MPDParser and live timing options into the factory before creating the source. The
 * plugin keeps no state between calls.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.UtcTimingElement;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.util.ArrayList;
import java.util.List;

final class DashPlayerPlugin implements PlayerPlugin {
    private static final String TAG = "DashPlayerPlugin";

    @Override
    @Nullable
    public RendererCapabilities[] getRendererCapabilities(@NonNull Context context, @Nullable DrmConfiguration mediaDrm) {
        BasePlayerModelBuilder sourceBuilder = new BasePlayerModelBuilder();
        List<RendererCapabilities> capabilitiesList = new ArrayList<>();
        // Capabilities are gathered for video, audio and subtitle in that order; a missing one is
        // logged and skipped, so the array can be shorter than three and positions shift.
        RendererCapabilities rendererCapabilities = sourceBuilder.getRendererCapabilities(context, TrackRendererPlugin.Type.Video, mediaDrm);
        if (rendererCapabilities != null) {
            capabilitiesList.add(rendererCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Video);
        }
        rendererCapabilities = sourceBuilder.getRendererCapabilities(context, TrackRendererPlugin.Type.Audio, mediaDrm);
        if (rendererCapabilities != null) {
            capabilitiesList.add(rendererCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Audio);
        }
        rendererCapabilities = sourceBuilder.getRendererCapabilities(context, TrackRendererPlugin.Type.Subtitle, mediaDrm);
        if (rendererCapabilities != null) {
            capabilitiesList.add(rendererCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Subtitle);
        }
        // Returns null rather than an empty array when no type produced capabilities.
        return !capabilitiesList.isEmpty() ? capabilitiesList.toArray(new RendererCapabilities[capabilitiesList.size()]) : null;
    }

    @Override
    @Nullable
    public DrmInitDataProvider createDrmInitDataProvider() {
        return new DashDrmInitDataProvider();
    }

    @Override
    @NonNull
    public MediaSource createMediaSource(@NonNull String url, @NonNull PlayerController controller) {
        // -1 marks an unset latency and is passed unchanged to setLivePresentationDelayMs below.
        final int liveEdgeLatencyMs = controller.isLiveEdgeLatencySet() ? controller.getLiveEdgeLatency() : -1;

        final PlayerConfig config = controller.getPlayerConfig();
        final boolean mergeVideoTracks = config != null ? config.mergeVideoTracks : PlayerSDK.MERGE_VIDEO_TRACKS;
        // Snapping defaults to true when either the config or its live configuration is missing,
        // while the two offsets below default to 0.
        final boolean snapToSegmentStart = (config == null
                || config.liveConfiguration == null
                || config.liveConfiguration.snapToSegmentStart);

        final long availabilityStartTimeOffsetOverwriteMs = (config == null
                || config.liveConfiguration == null) ? 0L : config.liveConfiguration.availabilityStartTimeOffsetOverwriteMs;

        // The value passed to the factory as the timesync timeout is read from the
        // timesyncSafetyMs field.
        final long timesyncTimeoutMs = (config == null
                || config.liveConfiguration == null) ? 0L : config.liveConfiguration.timesyncSafetyMs;

        // The chunk source and the manifest loading get separate data source factories from the
        // controller, requested with different arguments.
        DefaultDashChunkSource.Factory chunkSourceFactory = new DefaultDashChunkSource.Factory(
                controller.getModifierDataSourceFactory(1));

        DashMediaSource.Factory factory = new DashMediaSource.Factory(
                chunkSourceFactory,
                controller.getModifierDataSourceFactory(C.TRACK_TYPE_DEFAULT),
                snapToSegmentStart, timesyncTimeoutMs);

        // Manifest and segment requests each get their own retry counter built from the network
        // configuration.
        factory.setManifestRetryCounter(
                controller.getNetworkConfiguration().manifestRetryConfiguration.toCounter());
        factory.setSegmentsRetryCounter(
                controller.getNetworkConfiguration().segmentsRetryConfiguration.toCounter());

        final SourceSelector sourceSelector = controller.getSourceSelector();
        // The listener is installed only when a selector exists; it converts the selector's
        // replacement source, and a null return means no alternative source is offered.
        if(sourceSelector != null) {
            factory.setSourceErrorListener(new MediaSource.SourceErrorListener() {
                @Nullable
                @Override
                public SourceData onError(@NonNull String filename, @NonNull Exception e, @NonNull RetryCounter retryCounter) {
                    final SourceSelector.SourceData source = sourceSelector.onError(filename, e);
                    if(source != null) {
                        return source.convert();
                    }

                    return null;
                }
            });
        }

        factory.setLivePresentationDelayMs(liveEdgeLatencyMs);

        // The minimum update period comes from controller.getLiveConfiguration(), which is read
        // separately from config.liveConfiguration used above.
        long minManifestUpdatePeriodMs = controller.getLiveConfiguration().minManifestUpdatePeriodMs;
        factory.setManifestParser(new MPDParser(null, PlayerSDK.PRESCAN_DASH_MANIFESTS, mergeVideoTracks, minManifestUpdatePeriodMs,
                availabilityStartTimeOffsetOverwriteMs));

        // A custom UTC timing element replaces the manifest's only when configured, and its force
        // flag is passed along to the factory.
        if (config != null && config.liveConfiguration != null
                && config.liveConfiguration.customUtcTimingElement != null) {
            final CustomUtcTimingElement customUtcTimingElement = config.liveConfiguration.customUtcTimingElement;
            factory.setCustomUTCTimingElement(new UtcTimingElement(customUtcTimingElement.schemeIdUri, customUtcTimingElement.value), customUtcTimingElement.force);
        }
        factory.setClipPeriods(config != null
                ? config.clipPeriods
                : PlayerSDK.CLIP_PERIODS);

        factory.setEnableWorkaroundEveryVideoFrameIsSyncFrame(
                config != null
                        ? config.enableWorkaroundEveryVideoFrameIsSyncFrame
                        : PlayerSDK.ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME);

        final DashMediaSource dashMediaSource = factory.createMediaSource(Uri.parse(url));
        // Chunk source events are delivered on the controller's main handler.
        dashMediaSource.addEventListener(controller.getMainHandler(), new ChunkSampleSourceListener(controller));

        return dashMediaSource;
    }

    @Override
    @NonNull
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(@NonNull PlayerController controller,
                                                                 @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        // Containers are returned in the order video, audio, subtitle, then metadata.
        final BasePlayerModelBuilder sourceBuilder = new BasePlayerModelBuilder();
        final List<TrackRendererPlugin.TrackRendererContainer> containers = new ArrayList<>();
        containers.add(sourceBuilder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Video));
        containers.add(sourceBuilder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Audio));
        containers.add(sourceBuilder.createRenderer(controller, drmConfiguration, TrackRendererPlugin.Type.Subtitle));

        // Add metadata renderer
        MetadataRenderer renderer = new MetadataRenderer(new MetadataRendererOutput(controller), controller.getMainHandler().getLooper());
        // The metadata renderer delivers output on the main handler's looper and is wrapped with
        // null as the container's second argument.
        containers.add(new TrackRendererPlugin.TrackRendererContainer(renderer, null));

        return containers;
    }

    @Override
    public boolean isFormatSupported(int type, @Nullable DrmConfiguration drmConfiguration) {
        // Support depends only on the content type; the DRM configuration is ignored.
        return type == C.TYPE_DASH;
    }
}
