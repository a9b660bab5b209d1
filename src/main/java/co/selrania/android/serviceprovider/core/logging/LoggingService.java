package co.selrania.android.serviceprovider.core.logging;

/**
 * Debug logging. The caller or tag may be any object: its class's simple name is used as tag.
 */
public interface LoggingService {

    void log(Object message);

    void log(Object callerOrTag, String message);

    void log(Object caller, Throwable throwable);

    void log(int priority, String tag, Object message);
}
