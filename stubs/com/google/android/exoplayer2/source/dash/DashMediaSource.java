// Stand-in for com.google.android.exoplayer2.source.dash.DashMediaSource (ExoPlayer 2 DASH media source (with the SDK fork's factory settings)): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.ChunkSampleSourceListener;
import com.branovex.android.player.MPDParser;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.UtcTimingElement;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.io.IOException;

/** Loads the MPD through the manifest data source with the parser it was given; the window is the MPD's. */
public final class DashMediaSource implements MediaSource {

    public static final class Factory {
        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DataSourceFactory manifestDataSourceFactory;
        private MPDParser manifestParser;
        private long livePresentationDelayMs = -1;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSourceFactory manifestDataSourceFactory,
                       boolean snapToSegmentStart, long timesyncTimeoutMs) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public void setManifestRetryCounter(RetryCounter retryCounter) {
        }

        public void setSegmentsRetryCounter(RetryCounter retryCounter) {
        }

        public void setSourceErrorListener(SourceErrorListener listener) {
        }

        /**
         * The delay is stored but never read here, whereas in ExoPlayer it sets how far behind the
         * live edge a live window starts playing.
         */
        public void setLivePresentationDelayMs(long livePresentationDelayMs) {
            this.livePresentationDelayMs = livePresentationDelayMs;
        }

        public void setManifestParser(MPDParser manifestParser) {
            this.manifestParser = manifestParser;
        }

        public void setCustomUTCTimingElement(UtcTimingElement element, boolean force) {
        }

        public void setClipPeriods(boolean clipPeriods) {
        }

        public void setEnableWorkaroundEveryVideoFrameIsSyncFrame(boolean enable) {
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            MPDParser parser = manifestParser != null ? manifestParser : new MPDParser(false, true);
            return new DashMediaSource(manifestUri, manifestDataSourceFactory, parser);
        }
    }

    private final Uri manifestUri;
    private final DataSourceFactory dataSourceFactory;
    private final MPDParser parser;
    private volatile DashManifest manifest;

    private DashMediaSource(Uri manifestUri, DataSourceFactory dataSourceFactory, MPDParser parser) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
        this.parser = parser;
    }

    /**
     * Listeners are dropped, so no load events ever reach them.
     */
    public void addEventListener(Handler handler, ChunkSampleSourceListener listener) {
    }

    @Override
    public Timeline prepareSource() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        DataSourceInputStream in = new DataSourceInputStream(dataSource, new DataSpec(manifestUri));
        try {
            in.open();
            manifest = parser.parse(dataSource.getUri(), in);
        } finally {
            in.close();
        }
        long durationUs = manifest.durationMs == C.TIME_UNSET ? C.TIME_UNSET : C.msToUs(manifest.durationMs);
        return Timeline.single(manifest.dynamic ? manifest.availabilityStartTimeMs : C.TIME_UNSET, manifest.dynamic, durationUs, 0);
    }

    @Override
    public Object getManifest() {
        return manifest;
    }

    @Override
    public long getLiveEdge(boolean allowEstimation) {
        DashManifest m = manifest;
        if (m == null || !m.dynamic) {
            return C.TIME_UNSET;
        }
        // The device clock is used with no timing sync, whereas ExoPlayer's DASH source corrects
        // live positions using the manifest's UTCTiming element.
        return C.msToUs(System.currentTimeMillis() - m.availabilityStartTimeMs);
    }
}
