// Stand-in for com.google.android.exoplayer2.ParserException (ExoPlayer 2 parse error): only the members that the first-commit files call.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
