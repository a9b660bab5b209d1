// Stand-in for com.branovex.android.player.exceptions.FilterException (the player SDK's content filter error): only the members that the first-commit files call.
package com.branovex.android.player.exceptions;

public final class FilterException extends BranovexPlayerException {
    private FilterException(int code, String message) {
        super(1, code, message, null, "FilterException");
    }

    public static FilterException create(int rendererType, int reason, String reasonText) {
        return new FilterException(9, "Content filtered for renderer type " + rendererType + ": " + reasonText + " (" + reason + ")");
    }
}
