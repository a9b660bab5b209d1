// Stand-in for com.branovex.android.drm.DrmTodayException (a DRMtoday licence error): only the members that the first-commit files call.
package com.branovex.android.drm;

import java.io.IOException;

public class DrmTodayException extends Exception {
    public final int code;

    public DrmTodayException(String message, int code) {
        super(message);
        this.code = code;
    }

    public DrmTodayException(String message, int code, IOException cause) {
        super(message, cause);
        this.code = code;
    }
}
