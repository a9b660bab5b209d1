// Stand-in for com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor (ExoPlayer 2 Matroska extractor): only the members that the first-commit files call.
package com.google.android.exoplayer2.extractor.mkv;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.Extractor;

/** Reads no encryption data from WebM initialization segments: the track keeps its manifest format. */
public final class MatroskaExtractor implements Extractor {
    @Override
    public Format[] readFormats(byte[] initializationData, int trackType, Format manifestFormat) {
        return new Format[]{manifestFormat};
    }
}
