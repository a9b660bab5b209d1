// Stand-in for com.google.android.exoplayer2.source.MediaSource (ExoPlayer 2 media source (with the SDK fork's live edge and source error listener)): only the members that the first-commit files call.
package com.google.android.exoplayer2.source;

import com.branovex.android.player.SourceData;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.io.IOException;

public interface MediaSource {

    interface SourceErrorListener {
        SourceData onError(String filename, Exception e, RetryCounter retryCounter);
    }

    /** Loads what the source needs to know its timeline (the player calls it on a loader thread). */
    Timeline prepareSource() throws IOException;

    /** The manifest loaded by {@link #prepareSource()}, if the source has one. */
    Object getManifest();

    long getLiveEdge(boolean allowEstimation);
}
