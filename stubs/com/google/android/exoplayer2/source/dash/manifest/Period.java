// Stand-in for com.google.android.exoplayer2.source.dash.manifest.Period (ExoPlayer 2 DASH period): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public final class Period {
    public final String id;
    public final long startMs;
    public final List<AdaptationSet> adaptationSets;

    public Period(String id, long startMs, List<AdaptationSet> adaptationSets) {
        this.id = id;
        this.startMs = startMs;
        this.adaptationSets = adaptationSets;
    }

    /** The index of the first adaptation set of the given track type, or -1. */
    public int getAdaptationSetIndex(int type) {
        for (int i = 0; i < adaptationSets.size(); i++) {
            if (adaptationSets.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }
}
