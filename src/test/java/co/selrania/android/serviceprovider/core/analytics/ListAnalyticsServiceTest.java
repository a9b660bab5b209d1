/*
 * Checks that ListAnalyticsService passes each call to its services in the order they were added,
 * and that a removed service gets nothing more. Each dummy carries a different dimension 1, so its
 * log line shows which service handled the call. The lines are read back from Robolectric's
 * captured log under the tag "Analytics".
 */
package co.selrania.android.serviceprovider.core.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LogcatLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

@RunWith(RobolectricTestRunner.class)
public class ListAnalyticsServiceTest {

    @Test
    public void forwardsEachCallToEveryServiceInOrder() {
        // A logcat-backed LoggingService is registered so the services' output lands in ShadowLog,
        // where the assertions read it.
        ServiceProvider.register(LoggingService.class, new LogcatLoggingService());
        DummyAnalyticsService first = new DummyAnalyticsService();
        DummyAnalyticsService second = new DummyAnalyticsService();
        ListAnalyticsService list = new ListAnalyticsService(first);
        list.add(second);
        list.init(RuntimeEnvironment.getApplication());
        first.setDimension(1, "first");
        second.setDimension(1, "second");
        // Clears anything logged during init and setDimension, so only the three tracked calls are
        // counted.
        ShadowLog.clear();

        list.trackScreen("home");
        // After the removal, trackEvent reaches only the second service. That gives three lines:
        // home/first, home/second, play/second.
        list.remove(first);
        list.trackEvent("video", "play", "clip", 3L);

        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            log.add(item.msg);
        }
        assertEquals(3, log.size());
        assertTrue(log.get(0), log.get(0).contains("home") && log.get(0).contains("first"));
        assertTrue(log.get(1), log.get(1).contains("home") && log.get(1).contains("second"));
        assertTrue(log.get(2), log.get(2).contains("play") && log.get(2).contains("second"));
    }
}
