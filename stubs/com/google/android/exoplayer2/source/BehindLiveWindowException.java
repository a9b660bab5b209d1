// Stand-in for com.google.android.exoplayer2.source.BehindLiveWindowException (ExoPlayer 2 error): only the members that the first-commit files call.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
    public BehindLiveWindowException() {
        super();
    }
}
