// Stand-in for com.google.android.exoplayer2.upstream.HttpDataSource (ExoPlayer 2 HTTP data source): only the members that the first-commit files call.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {
    class InvalidResponseCodeException extends IOException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, DataSpec dataSpec) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }
}
