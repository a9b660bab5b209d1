/*
 * Checks that Navigator finds methods annotated with @Route on registered destination objects and
 * calls them with parameters taken from the URI. open returns the called method's boolean, and
 * returns false when no route matches or when an interceptor drops the option. Destination logs
 * every call, so the tests can assert both the order of calls and the arguments passed.
 * findMethodForUri returns every matching option, with exact routes listed before parameterised
 * ones.
 */
package co.selrania.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    /**
     * Three routes: one with a path parameter, one that also takes the Request, and one that is
     * matched but refuses.
     */
    static class Destination {
        final List<String> calls = new ArrayList<>();

        @Route(url = "app://article/{id}", name = "article")
        boolean article(String id) {
            calls.add("article " + id);
            return true;
        }

        /**
         * The Request comes first, then the path values in the order of their braces; the query
         * string is read from the Request.
         */
        @Route(url = "app://show/{show}/{episode}")
        boolean episode(Request request, String show, String episode) {
            calls.add(show + "/" + episode + " ref=" + request.getQueryParam("ref") + " src=" + (request.getRequestSource() != null));
            return true;
        }

        /**
         * Matches, but its false result makes open return false, although the call is still
         * logged.
         */
        @Route(url = "app://settings")
        boolean refuse() {
            calls.add("refused");
            return false;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void matchesRouteAndPassesParametersInRouteOrder() {
        Destination destination = new Destination();
        Navigator navigator = new Navigator();
        navigator.registerDestination(destination);

        assertTrue(navigator.open(context, Uri.parse("app://article/42")));
        assertTrue(navigator.open(context, Uri.parse("app://show/7/3?ref=push")));
        // No route matches, so nothing is called and nothing is logged.
        assertFalse(navigator.open(context, Uri.parse("app://unknown/1")));
        assertFalse(navigator.open(context, Uri.parse("app://settings")));

        assertEquals(java.util.Arrays.asList("article 42", "7/3 ref=push src=true", "refused"), destination.calls);
    }

    @Test
    public void interceptorCanDropOrPassOptions() {
        Destination destination = new Destination();
        // Passing destinations to the constructor registers them as registerDestination does.
        Navigator navigator = new Navigator(new java.util.Vector<Object>(Collections.singletonList(destination)));
        // Returning null drops the option, so the method is never reached and open returns false.
        CallInterceptor dropAll = option -> null;
        navigator.addCallInterceptor(dropAll);
        assertFalse(navigator.open(context, Uri.parse("app://article/1")));

        navigator.removeCallInterceptor(dropAll);
        navigator.addCallInterceptor(option -> option);
        // Succeeds only because the dropping interceptor was removed first; the new one passes
        // options through unchanged.
        assertTrue(navigator.open(context, Uri.parse("app://article/1")));
        assertEquals(Collections.singletonList("article 1"), destination.calls);
    }

    @Test
    public void exactRoutesComeBeforeParameterisedOnes() {
        // The parameterised route is declared first, so the expected order cannot come from
        // declaration order.
        Object destination = new Object() {
            @Route(url = "app://item/{id}")
            boolean any(String id) {
                return true;
            }

            @Route(url = "app://item/latest")
            boolean latest() {
                return true;
            }
        };
        Navigator navigator = new Navigator();
        navigator.registerDestination(destination);

        List<NavigationOption> options = navigator.findMethodForUri(Uri.parse("app://item/latest"));
        assertEquals(2, options.size());
        assertEquals("latest", options.get(0).method.getName());
        // The exact route binds no id; the parameterised option matches the same URI with id bound
        // to "latest".
        assertNull(options.get(0).request.getUrlParam("id"));
        assertEquals("latest", options.get(1).request.getUrlParam("id"));
    }
}
