// Stand-in for com.branovex.analytics.Crashlog (the player SDK's crash log keys): only the members that the first-commit files call.
package com.branovex.analytics;

import android.util.Log;

public final class Crashlog {
    private Crashlog() {
    }

    public static void set(String key, String value) {
        Log.d("Crashlog", key + "=" + value);
    }

    public static void log(String tag, String message) {
        Log.d("Crashlog", tag + ": " + message);
    }
}
