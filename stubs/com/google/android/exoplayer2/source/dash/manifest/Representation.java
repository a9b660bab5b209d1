// Stand-in for com.google.android.exoplayer2.source.dash.manifest.Representation (ExoPlayer 2 DASH representation): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;

/**
 * This class is final and has no segment index, whereas ExoPlayer's Representation is abstract and
 * its subclasses index the media segments.
 */
public final class Representation {
    public final Format format;
    public final String baseUrl;
    private final RangedUri initializationUri;
    private final String cacheKey;

    public Representation(String cacheKey, Format format, String baseUrl, RangedUri initializationUri) {
        this.cacheKey = cacheKey;
        this.format = format;
        this.baseUrl = baseUrl;
        this.initializationUri = initializationUri;
    }

    public RangedUri getInitializationUri() {
        return initializationUri;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
