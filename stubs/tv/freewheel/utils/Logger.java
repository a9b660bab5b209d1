// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): its log level.
package tv.freewheel.utils;

public final class Logger {
    private static int sLogLevel;

    private Logger() {
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }
}
