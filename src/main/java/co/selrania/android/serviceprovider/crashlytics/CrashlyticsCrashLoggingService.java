/*
 * Forwards each throwable passed to logException straight to Crashlytics.logException, with no
 * filtering and without rethrowing it.
 */
package co.selrania.android.serviceprovider.crashlytics;

import com.crashlytics.android.Crashlytics;

import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

/**
 * Reports caught exceptions to the crash-reporting SDK.
 */
public class CrashlyticsCrashLoggingService implements CrashLoggingService {

    @Override
    public void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
