package co.selrania.android.navigation;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Handed to route methods. The fields are package-private so Navigator can set source and options
 * when the call is made.
 */
public class Request {

    /**
     * Context that issued the request
     */
    @Nullable Context requestSource;

    /**
     * Options provided by the requester
     */
    @Nullable Map<String, Object> requestOptions;

    /**
     * Original route of the uri
     */
    @NonNull Uri uri;

    /**
     * Result of the route matching
     */
    @NonNull RouteMatchResult matchResult;

    Request(@Nullable Context context, @Nullable Map<String, Object> options, @NonNull Uri uri, @NonNull RouteMatchResult result) {
        this.requestSource = context;
        this.requestOptions = options;
        this.uri = uri;
        this.matchResult = result;
    }

    /**
     * Get the context that issued the request
     * @return Context
     */
    @NonNull
    public Context getRequestSource() {
        // Holds the null passed in by Navigator until the owning option is called.
        return requestSource;
    }

    /**
     * Get the options provided by the requester
     * @return Map
     */
    @Nullable
    public Map<String, Object> getRequestOptions() {
        return requestOptions;
    }

    /**
     * Get the Uri of the request
     * @return Uri
     */
    @NonNull
    public Uri getUri() {
        return uri;
    }

    /**
     * Get one of the url parameters by its name
     * Example:
     *      uri: pet/5
     *      route: pet/{id}
     *      getUrlParam("id") would return 5
     *      getUrlParam("wrong") would return null
     * @param name Name of the parameter
     * @return String
     */
    @Nullable
    public String getUrlParam(@NonNull String name) {
        // Returns null for a name that is not a parameter of the matched route.
        return matchResult != null
                ? matchResult.values.getString(name, null)
                : null;
    }

    /**
     * Get one of the query parameters by its name
     * Example:
     *      uri: /path/to/page?something=value&something_else=value2
     *      getQueryParam("something") would return value
     *      getQueryParam("something_else") would return value2
     *      getQueryParam("wrong") would return null
     * @param key Name of the parameter
     * @return String
     */
    @Nullable
    public String getQueryParam(@NonNull String key) {
        // Android's Uri throws UnsupportedOperationException for opaque URIs such as "mailto:x".
        return uri.getQueryParameter(key);
    }

    /**
     * Get a list of query parameters
     * Example:
     *      uri: /path/to/page?something=1&something=2
     *      getQueryParams(key) would return List{"1", "2"}
     * @param key Name of the parameter
     * @return List<String>
     */
    @Nullable
    public List<String> getQueryParams(@NonNull String key) {
        // Returns an empty list when the key is absent.
        return uri.getQueryParameters(key);
    }

}
