package co.selrania.android.serviceprovider.core.crashlogging;

/**
 * Reports caught exceptions to the crash-reporting backend.
 */
public interface CrashLoggingService {

    void logException(Throwable throwable);
}
