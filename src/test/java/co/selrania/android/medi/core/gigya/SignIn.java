package co.selrania.android.medi.core.gigya;

import android.os.Looper;

import co.selrania.android.serviceprovider.crashlytics.CrashlyticsCrashLoggingService;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LogcatLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the sign-in tests share: the services the code logs to, a sign-in on the SDK as the identity
 * pages do it, and waiting for the background chain while the main looper runs.
 */
public final class SignIn {
    private SignIn() {
    }

    public static void registerServices() {
        ServiceProvider.register(LoggingService.class, new LogcatLoggingService());
        ServiceProvider.register(CrashLoggingService.class, new CrashlyticsCrashLoggingService());
    }

    public static void signIn(String uid) {
        GSObject params = new GSObject();
        params.put("loginID", uid);
        params.put("password", "secret");
        GSAPI.getInstance().sendRequest("accounts.login", params, null, null);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
