package co.selrania.android.navigation;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * One way to handle a request: a route method of a destination, with the request it matched.
 * CallInterceptors may inspect, replace or drop it before it is called.
 */
public abstract class NavigationOption {

    protected final Request request;

    protected final Object destination;

    protected final Method method;

    public NavigationOption(Request request, Object destination, Method method) {
        this.request = request;
        this.destination = destination;
        this.method = method;
    }

    /**
     * Calls the route method.
     *
     * @return true when the destination handled the request
     */
    public abstract boolean call(Context requestSource, Map<String, Object> requestOptions);
}
