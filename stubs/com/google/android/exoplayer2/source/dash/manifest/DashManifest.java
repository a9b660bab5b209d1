// Stand-in for com.google.android.exoplayer2.source.dash.manifest.DashManifest (ExoPlayer 2 DASH manifest (with the SDK fork's joined flag)): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public class DashManifest {
    public final long availabilityStartTimeMs;
    public final long durationMs;
    public final boolean dynamic;
    public final long suggestedPresentationDelayMs;
    public boolean joined;
    private final List<Period> periods;

    public DashManifest(long availabilityStartTimeMs, long durationMs, boolean dynamic, long suggestedPresentationDelayMs, List<Period> periods) {
        this.availabilityStartTimeMs = availabilityStartTimeMs;
        this.durationMs = durationMs;
        this.dynamic = dynamic;
        this.suggestedPresentationDelayMs = suggestedPresentationDelayMs;
        this.periods = periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }
}
