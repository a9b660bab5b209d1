// Stand-in for com.google.android.exoplayer2.source.MergingMediaSource (ExoPlayer 2 merging source): only the members that the first-commit files call.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/** Plays its sources side by side; the timeline is the first source's. */
public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public Timeline prepareSource() throws IOException {
        Timeline first = mediaSources[0].prepareSource();
        for (int i = 1; i < mediaSources.length; i++) {
            mediaSources[i].prepareSource();
        }
        return first;
    }

    @Override
    public Object getManifest() {
        return mediaSources[0].getManifest();
    }

    @Override
    public long getLiveEdge(boolean allowEstimation) {
        return mediaSources[0].getLiveEdge(allowEstimation);
    }
}
