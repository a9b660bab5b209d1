// Stand-in for com.google.android.exoplayer2.source.dash.manifest.AdaptationSet (ExoPlayer 2 DASH adaptation set): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public final class AdaptationSet {
    public final int id;
    public final int type;
    public final List<Representation> representations;

    public AdaptationSet(int id, int type, List<Representation> representations) {
        this.id = id;
        this.type = type;
        this.representations = representations;
    }
}
