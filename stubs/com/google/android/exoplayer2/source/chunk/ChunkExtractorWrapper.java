// Stand-in for com.google.android.exoplayer2.source.chunk.ChunkExtractorWrapper (ExoPlayer 2 chunk extractor wrapper): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.Extractor;

public final class ChunkExtractorWrapper {
    private final Extractor extractor;
    private final int primaryTrackType;
    private final Format manifestFormat;
    private Format[] sampleFormats;

    public ChunkExtractorWrapper(Extractor extractor, int primaryTrackType, Format manifestFormat) {
        this.extractor = extractor;
        this.primaryTrackType = primaryTrackType;
        this.manifestFormat = manifestFormat;
    }

    /**
     * Unlike the library wrapper, which gets sample formats as its extractor outputs tracks, this
     * stub takes them from one extractor call; until it runs, getSampleFormats gives null.
     */
    void consume(byte[] initializationData) {
        sampleFormats = extractor.readFormats(initializationData, primaryTrackType, manifestFormat);
    }

    public Format[] getSampleFormats() {
        return sampleFormats;
    }
}
