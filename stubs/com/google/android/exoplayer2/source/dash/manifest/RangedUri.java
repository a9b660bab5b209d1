// Stand-in for com.google.android.exoplayer2.source.dash.manifest.RangedUri (ExoPlayer 2 DASH ranged URI): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

public final class RangedUri {
    public final long start;
    public final long length;
    private final String referenceUri;

    public RangedUri(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri == null ? "" : referenceUri;
        this.start = start;
        this.length = length;
    }

    public Uri resolveUri(String baseUri) {
        if (baseUri == null || baseUri.isEmpty()) {
            return Uri.parse(referenceUri);
        }
        return Uri.parse(java.net.URI.create(baseUri).resolve(referenceUri).toString());
    }
}
