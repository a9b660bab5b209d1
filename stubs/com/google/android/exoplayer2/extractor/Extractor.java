// Stand-in for com.google.android.exoplayer2.extractor.Extractor (ExoPlayer 2 extractor): only the members that the first-commit files call.
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.Format;

public interface Extractor {
    /** The sample formats that the given initialization data declares (one per track). */
    Format[] readFormats(byte[] initializationData, int trackType, Format manifestFormat);
}
