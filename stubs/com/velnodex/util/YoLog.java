// Stand-in for the ad-insertion SDK's logger (com.velnodex.util, not served by any registry): it
// writes to the Android log; debug lines only for the categories set in DEBUG_FLAGS.
package com.velnodex.util;

import android.util.Log;

public final class YoLog {
    /** Bit set of the debug categories that are logged (the callers pass 1, 2, 4 ... 512). */
    public static int DEBUG_FLAGS = 0;

    private YoLog() {
    }

    public static void d(int flag, String tag, String message) {
        if ((DEBUG_FLAGS & flag) > 0) {
            Log.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
