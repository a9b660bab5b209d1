/*
 * Checks the order in which NavigationManager tries handlers for a URI. A module that claims the
 * scheme and host goes first, then navigator routes, then a deep link nested in a registered
 * website URL. A web link outside that site goes to the browser and open returns false. The
 * context-less open skips navigators. Every handler appends to the shared calls list, so each
 * assertion on it shows which handler ran and in what order.
 */
package co.selrania.android.core.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.selrania.android.core.modules.CoreModule;
import co.selrania.android.core.modules.ModuleManager;
import co.selrania.android.core.modules.ModuleSpec;
import co.selrania.android.navigation.Navigator;
import co.selrania.android.navigation.Route;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LogcatLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.serviceprovider.crashlytics.CrashlyticsCrashLoggingService;

@RunWith(RobolectricTestRunner.class)
public class NavigationManagerTest {

    /**
     * Static so that both the module, which the ModuleManager builds from its class, and the route
     * method can record into it without holding a reference. setUp clears it before each test.
     */
    static final List<String> calls = new ArrayList<>();

    public static class LoginLikeModule extends CoreModule implements Navigateable {
        public LoginLikeModule(Context context, Map<String, Object> params) {
            super(context, params);
        }

        @Override public boolean navigate(NavigationContext context, Uri uri) {
            calls.add("module " + uri);
            return true;
        }

        @Override public String[] getSchemes() {
            return new String[]{"app"};
        }

        @Override public String[] getHostNames() {
            return new String[]{"login"};
        }

        @Override public boolean isViewFromModule(Object view) {
            return false;
        }
    }

    public static class Routes {
        @Route(url = "app://article/{id}")
        boolean article(String id) {
            calls.add("navigator " + id);
            return true;
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private NavigationManager manager;

    @Before
    public void setUp() {
        // Both logging services are registered before the module manager and navigation manager
        // are built.
        ServiceProvider.register(LoggingService.class, new LogcatLoggingService());
        ServiceProvider.register(CrashLoggingService.class, new CrashlyticsCrashLoggingService());
        calls.clear();
        ModuleManager modules = new ModuleManager(context);
        modules.add(new ModuleSpec(LoginLikeModule.class, new HashMap<String, Object>()));
        manager = new NavigationManager(modules, "app");
        Navigator navigator = new Navigator();
        navigator.registerDestination(new Routes());
        manager.registerNavigator(navigator);
        manager.addWebsiteUrl("https://www.news.example");
    }

    @Test
    public void modulesThenNavigatorsThenNestedDeepLinks() {
        assertTrue(manager.open(context, Uri.parse("app://login")));
        assertTrue(manager.open(context, Uri.parse("app://article/5")));
        assertTrue(manager.open(context, Uri.parse("https://news.example/a?app-context=" + Uri.encode("app://article/9"))));
        // The list order is the call order, so this also asserts module first, navigator second.
        assertEquals(java.util.Arrays.asList("module app://login", "navigator 5", "navigator 9"), calls);
    }

    @Test
    public void webLinksOpenInTheBrowserAndReturnFalse() {
        assertFalse(manager.open(context, Uri.parse("https://elsewhere.example/page")));
        // Robolectric records the started activity instead of launching it, so the browser intent
        // can be read back here.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://elsewhere.example/page", started.getDataString());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void withoutContextNavigatorsAreSkipped() {
        assertFalse(manager.open(Uri.parse("app://article/5")));
        assertTrue(calls.isEmpty());
    }
}
