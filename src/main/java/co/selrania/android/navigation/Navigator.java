package co.selrania.android.navigation;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Navigator {

    /**
     * Routing destinations (object paths that contains the {@link Route} information)
     */
    @NonNull private List<Object> mDestinations;

    /**
     * CallInterceptors
     */
    @NonNull private List<CallInterceptor> mCallInterceptors;

    /**
     * RouteMatcher instance for matching
     */
    private RouteMatcher mRouteMatcher = new RouteMatcher();

    /**
     * Initialise Navigator with the given route handlers
     * @param destinations List List of route handlers
     */
    public Navigator(@NonNull List<Object> destinations) {
        // The list is kept as given, not copied. registerDestination and unregisterDestination
        // change it, so it must be mutable.
        mDestinations = destinations;
        mCallInterceptors = new Vector<>();
    }

    /**
     * Initialise Navigator with no route handlers
     */
    public Navigator() {
        // A Vector is used so that registerDestination can add to it.
        this(new Vector<>());
    }

    /**
     * Register a CallInterceptor
     * @param interceptor CallInterceptor
     */
    public void addCallInterceptor(@Nullable CallInterceptor interceptor) {
        if (interceptor != null) {
            mCallInterceptors.add(interceptor);
        }
    }

    /**
     * Unregister a CallInterceptor
     * @param interceptor CallInterceptor
     */
    public void removeCallInterceptor(@Nullable CallInterceptor interceptor) {
        if (interceptor != null) {
            mCallInterceptors.remove(interceptor);
        }
    }

    /**
     * Replace the destinations list with a new one
     * @param destinations Destinations list
     */
    public void setDestinations(@NonNull List<Object> destinations) {
        this.mDestinations = destinations;
    }

    /**
     * Register a destination (object path that contains methods decorated with @Route annotation)
     * @param destination Route holder
     */
    public void registerDestination(@Nullable Object destination) {
        if (destination != null) {
            mDestinations.add(destination);
        }
	}

    /**
     * Unregister a destination (object path that contains methods decorated with @Route annotation)
     * @param destination Route holder
     */
    public void unregisterDestination(@Nullable Object destination) {
        if (destination != null) {
            mDestinations.remove(destination);
        }
    }

    /**
     * Find the methods to call for an Uri
     * @param uri Uri to match
     * @return matching options, sorted by their number of url parameters (empty if nothing matched)
     */
    @NonNull
    public List<NavigationOption> findMethodForUri(@NonNull Uri uri) {
        List<NavigationOption> matches = new Vector<>();

        // Loop through all destinations
        for (final Object destination : mDestinations) {
            // Loop through all defined methods that have the Route annotation
            // TODO cache this result
            for (final Map.Entry<Method, Route> methodRoute : getRouteMethodsForDestination(destination).entrySet()) {

                String[] routes = methodRoute.getValue().url();
                // A @Route without urls never matches.
                if (routes == null || routes.length == 0) {
                    continue;
                }

                // For each route in the @Route annotation
                for (String route : routes) {

                    // Matching the given Uri against the route in the @Route annotation
                    RouteMatchResult result = mRouteMatcher.matches(uri.toString(), route);
                    // null means this route does not match the Uri.
                    if (result == null) {
                        continue;
                    }

                    // Determine the call to make (0 arguments, 1 argument (Request) or all params as arguments)
                    Class[] paramClasses = methodRoute.getKey().getParameterTypes();

                    // No matching
                    NavigationOption option = null;

                    // Source and options stay null here and are filled in when the option is
                    // called. Each matched route gets its own Request.
                    Request request = new Request(null, null, uri, result);
                    // Supported signatures are (), (Request), (String...) with one String per url
                    // parameter, and (Request, String...). A method with any other signature
                    // matches nothing and is skipped without notice.
                    if (paramClasses.length == 0) {
                        // Add the call for outside execution
                        option = new NavigationOption(request, destination, methodRoute.getKey()) {
                            @Override public boolean call(Context requestSource, Map<String, Object> requestOptions) {
                                request.requestSource = requestSource;
                                request.requestOptions = requestOptions;

                                try {
                                    method.setAccessible(true);
                                    // Any failure, including an exception thrown by the
                                    // destination, returns false, so open moves on to the next
                                    // option. The cast holds because only boolean methods are
                                    // collected.
                                    return (boolean) method.invoke(destination);
                                } catch (Exception e) {
                                    return false;
                                }
                            }
                        };
                    }
                    else if (paramClasses.length == 1 && paramClasses[0] == Request.class) {
                        option = new NavigationOption(request, destination, methodRoute.getKey()) {
                            @Override
                            public boolean call(Context requestSource, Map<String, Object> requestOptions) {
                                request.requestSource = requestSource;
                                request.requestOptions = requestOptions;

                                try {
                                    method.setAccessible(true);
                                    return (boolean) method.invoke(destination, request);
                                } catch (Exception e) {
                                    return false;
                                }
                            }
                        };
                    }
                    else {
                        // Handle the different possible descriptions
                        if (paramClasses.length == result.keys.size() && matchesParamsOnlyDescription(paramClasses)) {
                            // Check if all items match against a string template
                            option = new NavigationOption(request, destination, methodRoute.getKey()) {
                                @Override
                                public boolean call(Context requestSource, Map<String, Object> requestOptions) {
                                    request.requestSource = requestSource;
                                    request.requestOptions = requestOptions;

                                    Object[] params = new Object[request.matchResult.keys.size()];
                                    int count = 0;
                                    for (String key : request.matchResult.keys) {
                                        // Values are passed in the order the placeholders appear
                                        // in the route, not by Java parameter name. Example: route
                                        // "show/{id}/{ep}" with "show/12/3" calls m("12", "3").
                                        params[count] = request.matchResult.values.getString(key);
                                        count++;
                                    }
                                    try {
                                        method.setAccessible(true);
                                        return (boolean) method.invoke(destination, params);
                                    } catch (Exception e) {
                                        return false;
                                    }
                                }
                            };
                        }
                        else if (paramClasses.length == result.keys.size() + 1 && matchesRequestAndParamsDescription(paramClasses)) {
                            // Check if all items match against a string template and contain a Request as first argument
                            option = new NavigationOption(request, destination, methodRoute.getKey()) {
                                @Override
                                public boolean call(Context requestSource, Map<String, Object> requestOptions) {
                                    request.requestSource = requestSource;
                                    request.requestOptions = requestOptions;

                                    int count = 0;
                                    Object[] params = new Object[request.matchResult.keys.size() + 1];
                                    // The Request goes first, then the url values in route order.
                                    params[count] = request;
                                    for (String key : request.matchResult.keys) {
                                        count++;
                                        params[count] = request.matchResult.values.getString(key);
                                    }
                                    try {
                                        method.setAccessible(true);
                                        return (boolean) method.invoke(destination, params);
                                    } catch (Exception e) {
                                        return false;
                                    }
                                }
                            };
                        }
                    }

                    if (option != null) {
                        matches.add(option);
                    }
                }
            }
        }

        // Sorts by ascending url-parameter count, so exact routes are tried before parameterised
        // ones. The sort is stable, but the order of methods within one destination comes from a
        // HashMap and is unspecified.
        Collections.sort(matches, new Comparator<NavigationOption>() {
            @Override
            public int compare(NavigationOption left, NavigationOption right) {
                int leftCount = left.request.matchResult.keys.size();
                int rightCount = right.request.matchResult.keys.size();
                return leftCount < rightCount ? -1 : (leftCount == rightCount ? 0 : 1);
            }
        });

        return matches;
    }

    /**
     * Open a uri
     * @param caller the caller/requester instance
     * @param uri the uri
     * @return result of the method call
     */
    public boolean open(@NonNull Context caller, @NonNull Uri uri) {
        return open(caller, null, uri);
    }

    /**
     * Open a uri with some additional options
     * @param caller the caller/requester instance
     * @param options the options
     * @param uri the uri
     * @return result of the method call
     */
    public boolean open(@NonNull Context caller, @Nullable Map<String, Object> options, @NonNull Uri uri) {
        // A null caller is rejected explicitly despite the @NonNull annotation.
        if (caller == null) {
        	throw new UnsupportedOperationException("Tried to open "+uri.toString()+" without providing a caller");
        }

        List<NavigationOption> methodsForUri = findMethodForUri(uri);
        // Options are tried in sorted order; the first call that returns true ends the search.
        for (NavigationOption option : methodsForUri) {

            // Call the call action
            NavigationOption interceptedOption = option;
            // Interceptors run in registration order, each receiving the previous result. A null
            // result drops the option and skips the remaining interceptors.
            for (CallInterceptor interceptor : mCallInterceptors) {
                if (interceptedOption != null) {
                    interceptedOption = interceptor.intercept(interceptedOption);
                }
            }

            if (interceptedOption != null && interceptedOption.call(caller, options)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a list of urls and their corresponding names
     * defined by all {@link Route} annotations in the registered {@link #mDestinations}.
     *
     * @return List of urls and their corresponding names
     */
    @NonNull
    public List<Pair<String, String>> listEndpoints() {
        List<Pair<String, String>> endpoints = new Vector<>();
        for (final Object destination : mDestinations) {
            for (final Map.Entry<Method, Route> methodRoute : getRouteMethodsForDestination(destination).entrySet()) {

                // One pair per url, so a route with several urls is listed several times under the
                // same name.
                for (String url : methodRoute.getValue().url()) {
                    endpoints.add(new Pair<>(url, methodRoute.getValue().name()));
                }
            }
        }

        return endpoints;
    }

    /**
     * Check if all types are of the String class
     * @param types Types to check
     * @return Boolean
     */
    private boolean matchesParamsOnlyDescription(Class[] types) {
        for (Class type : types) {
            if (type != String.class) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if all types are as follows: Request, String, String, ...
     * @param types Types to check
     * @return Boolean
     */
    private boolean matchesRequestAndParamsDescription(Class[] types) {
        // The first type must be Request and every later one String. An empty array passes.
        for (int i = 0; i < types.length; i++) {
            if (i == 0) {
                if (types[i] != Request.class) {
                    return false;
                }
            } else {
                if (types[i] != String.class) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Get all Route methods defined in the given object path
     * @param destination Object path
     * @return Map of Method = Route
     */
    @NonNull
    private Map<Method, Route> getRouteMethodsForDestination(@NonNull Object destination) {
        Map<Method, Route> methods = new HashMap<>(2);
        // Only methods declared on the destination's own class are found, not inherited ones.
        // Private methods are included, which is why the call sites use setAccessible.
        for (Method method : destination.getClass().getDeclaredMethods()) {
            // Only boolean-returning methods qualify, which lets the calls cast the result of
            // invoke to boolean.
            if (method.getReturnType() != boolean.class) {
                continue;
            }
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof Route) {
                    methods.put(method, (Route) annotation);
                    break;
                }
            }
        }
        return methods;
    }

}
