// Stand-in for com.google.android.exoplayer2.source.ads.AdsMediaSource (ExoPlayer 2 ads source): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.ads;

import android.widget.FrameLayout;

import com.branovex.android.adverts.AdLoader;
import com.branovex.android.network.DataSourceFactory;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

/** Content source with ads from the loader; the timeline is the content's. */
public final class AdsMediaSource implements MediaSource {
    private final MediaSource contentMediaSource;
    public final AdLoader adLoader;
    public final FrameLayout adUiViewGroup;

    public AdsMediaSource(MediaSource contentMediaSource, DataSourceFactory dataSourceFactory, AdLoader adLoader, FrameLayout adUiViewGroup) {
        this.contentMediaSource = contentMediaSource;
        this.adLoader = adLoader;
        this.adUiViewGroup = adUiViewGroup;
    }

    @Override
    public Timeline prepareSource() throws IOException {
        return contentMediaSource.prepareSource();
    }

    @Override
    public Object getManifest() {
        return contentMediaSource.getManifest();
    }

    @Override
    public long getLiveEdge(boolean allowEstimation) {
        return contentMediaSource.getLiveEdge(allowEstimation);
    }
}
