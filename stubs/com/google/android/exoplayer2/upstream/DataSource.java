// Stand-in for com.google.android.exoplayer2.upstream.DataSource (ExoPlayer 2 data source): only the members that the first-commit files call.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
