// Stand-in for com.google.android.exoplayer2.source.chunk.InitializationChunk (ExoPlayer 2 initialization chunk): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Downloads the initialization segment and runs it through the extractor. */
public final class InitializationChunk {
    private final DataSource dataSource;
    private final DataSpec dataSpec;
    private final ChunkExtractorWrapper extractorWrapper;

    public InitializationChunk(DataSource dataSource, DataSpec dataSpec, Format trackFormat, int trackSelectionReason,
                               Object trackSelectionData, ChunkExtractorWrapper extractorWrapper) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.extractorWrapper = extractorWrapper;
    }

    /**
     * The whole segment is buffered before extraction and there is no cancelLoad, whereas
     * ExoPlayer's chunk feeds the extractor while it reads and stops when canceled.
     */
    public void load() throws IOException, InterruptedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            dataSource.open(dataSpec);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            dataSource.close();
        }
        extractorWrapper.consume(out.toByteArray());
    }
}
