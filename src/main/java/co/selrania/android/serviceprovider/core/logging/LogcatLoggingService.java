/*
 * Funnels every overload into log(priority, tag, message), which prints one entry through
 * Log.println; the caller-and-throwable overload logs at ERROR, the other shortcut overloads at
 * DEBUG.
 */
package co.selrania.android.serviceprovider.core.logging;

import android.util.Log;

/**
 * Writes to the Android log. A String caller is used as tag as it is, any other object gives its
 * class's simple name.
 */
public class LogcatLoggingService implements LoggingService {

    private static final String DEFAULT_TAG = "App";

    @Override
    public void log(Object message) {
        log(Log.DEBUG, DEFAULT_TAG, message);
    }

    @Override
    public void log(Object callerOrTag, String message) {
        log(Log.DEBUG, tagOf(callerOrTag), message);
    }

    @Override
    public void log(Object caller, Throwable throwable) {
        log(Log.ERROR, tagOf(caller), throwable);
    }

    @Override
    public void log(int priority, String tag, Object message) {
        // A Throwable becomes its full stack trace; anything else, null included, goes through
        // String.valueOf.
        String text = message instanceof Throwable
                ? Log.getStackTraceString((Throwable) message)
                : String.valueOf(message);
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
    }

    private static String tagOf(Object callerOrTag) {
        if (callerOrTag == null) {
            return DEFAULT_TAG;
        }
        if (callerOrTag instanceof String) {
            return (String) callerOrTag;
        }
        // A Class argument names itself rather than Class, so log(Foo.class, ...) and log(new
        // Foo(), ...) both get the tag Foo.
        Class<?> type = callerOrTag instanceof Class ? (Class<?>) callerOrTag : callerOrTag.getClass();
        return type.getSimpleName();
    }
}
