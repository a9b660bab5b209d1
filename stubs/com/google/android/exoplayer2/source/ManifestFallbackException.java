// Stand-in for com.google.android.exoplayer2.source.ManifestFallbackException (the SDK fork's ExoPlayer 2 manifest fallback error): only the members that the first-commit files call.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class ManifestFallbackException extends IOException {
    public enum Type {
        Parsing, Restarting
    }

    public final String manifestUrl;
    public final Type type;

    public ManifestFallbackException(String message, String manifestUrl, Type type) {
        super(message);
        this.manifestUrl = manifestUrl;
        this.type = type;
    }
}
