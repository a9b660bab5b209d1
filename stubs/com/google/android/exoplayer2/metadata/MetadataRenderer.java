// Stand-in for com.google.android.exoplayer2.metadata.MetadataRenderer (ExoPlayer 2 metadata renderer): only the members that the first-commit files call.
package com.google.android.exoplayer2.metadata;

import android.os.Looper;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;

public final class MetadataRenderer extends BaseRenderer {
    public final MetadataOutput output;
    public final Looper outputLooper;

    public MetadataRenderer(MetadataOutput output, Looper outputLooper) {
        super(C.TRACK_TYPE_METADATA);
        this.output = output;
        this.outputLooper = outputLooper;
    }
}
