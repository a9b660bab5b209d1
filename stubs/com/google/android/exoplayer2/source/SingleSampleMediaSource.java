// Stand-in for com.google.android.exoplayer2.source.SingleSampleMediaSource (ExoPlayer 2 single-sample source (sideloaded subtitles)): only the members that the first-commit files call.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.branovex.android.network.DataSourceFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public final class SingleSampleMediaSource implements MediaSource {
    public final Uri uri;
    public final Format format;
    private final long durationUs;

    /**
     * dataSourceFactory is dropped and nothing is ever read from uri, whereas ExoPlayer reads the
     * sample through that factory.
     */
    public SingleSampleMediaSource(Uri uri, DataSourceFactory dataSourceFactory, Format format, long durationUs) {
        this.uri = uri;
        this.format = format;
        this.durationUs = durationUs;
    }

    @Override
    public Timeline prepareSource() throws IOException {
        return Timeline.single(C.TIME_UNSET, false, durationUs, 0);
    }

    @Override
    public Object getManifest() {
        return null;
    }

    @Override
    public long getLiveEdge(boolean allowEstimation) {
        return C.TIME_UNSET;
    }
}
