// Stand-in for com.google.android.exoplayer2.util.Clock (ExoPlayer 2 clock): only the members that the first-commit files call.
package com.google.android.exoplayer2.util;

import android.os.SystemClock;

public interface Clock {
    Clock DEFAULT = new Clock() {
        @Override
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    };

    long elapsedRealtime();
}
