// Stand-in for com.google.android.exoplayer2.source.dash.manifest.UtcTimingElement (ExoPlayer 2 DASH UTC timing element): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.dash.manifest;

public final class UtcTimingElement {
    public final String schemeIdUri;
    public final String value;

    public UtcTimingElement(String schemeIdUri, String value) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
    }
}
