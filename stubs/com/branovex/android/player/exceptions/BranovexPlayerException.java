// Stand-in for com.branovex.android.player.exceptions.BranovexPlayerException (the player SDK's playback error): only the members that the first-commit files call.
package com.branovex.android.player.exceptions;

public class BranovexPlayerException extends Exception {
    public final int type;
    public final int code;
    public final String causeMessage;

    public BranovexPlayerException(int type, int code, String message, Throwable cause) {
        this(type, code, message, cause, cause != null ? cause.getMessage() : null);
    }

    public BranovexPlayerException(int type, int code, String message, Throwable cause, String causeMessage) {
        super(message, cause);
        this.type = type;
        this.code = code;
        this.causeMessage = causeMessage;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getCauseMessage() {
        return causeMessage;
    }
}
