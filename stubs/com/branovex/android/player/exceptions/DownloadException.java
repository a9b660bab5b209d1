// Stand-in for com.branovex.android.player.exceptions.DownloadException (the player SDK's download error): only the members that the first-commit files call.
package com.branovex.android.player.exceptions;

public final class DownloadException extends Exception {
    public final int code;

    public DownloadException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}
