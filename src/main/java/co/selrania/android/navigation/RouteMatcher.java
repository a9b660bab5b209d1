package co.selrania.android.navigation;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RouteMatcher
 */
class RouteMatcher {

    /**
     * Regex to match parameters in a route
     */
    private static final String mParameterRegex = "\\{[a-zA-Z]+\\}";

    /**
     * Regex to match leading slash
     */
    private static final Pattern mLeadingSlash = Pattern.compile("^\\/(.*)");

    /**
     * Regex to match trailing slash
     */
    private static final Pattern mTrailingSlash = Pattern.compile("(.*)\\/$");

    /**
     * Regex to match scheme
     */
    private static final Pattern mScheme = Pattern.compile("^[a-z]+:\\/\\/(.*)");

    /**
     * Regex to match parameters in a route
     */
    private static final Pattern mParameters = Pattern.compile(mParameterRegex);

    /**
     * Match a Route with a Pattern (of the Route path)
     *
     * @param routeString Route to try to match
     * @param pattern Pattern to try to match the Route against
     * @return RouteMatchResult
     */
    @Nullable
    public RouteMatchResult matches(@NonNull String routeString, @NonNull String pattern) {
        // Returned with empty keys and values for matches that have no parameters.
        RouteMatchResult result = new RouteMatchResult();
        result.keys = new Vector<>();
        result.values = new Bundle();

        // First basic check
        if (TextUtils.equals(routeString, pattern)) {
            return result;
        }

        Uri request = asUri(routeString);
        Uri patternUri = asUri(pattern);

        if (!TextUtils.isEmpty(request.getScheme()) && !TextUtils.isEmpty(patternUri.getScheme())) {
            if (!TextUtils.equals(request.getScheme(), patternUri.getScheme())) {
                return null;
            }
        }

        String requestString = getComparableUriString(request);
        String patternString = getComparableUriString(patternUri);

        if (TextUtils.equals(requestString, patternString)) {
            return result;
        }

        Matcher parameterMatcher = mParameters.matcher(patternString);
        List<String> parameterList = new Vector<>();
        // Parameter names may contain letters only; "{show_id}" is not treated as a parameter.
        while (parameterMatcher.find()) {
            parameterList.add(parameterMatcher.group().replace("{", "").replace("}", ""));
        }

        // There are no parameters to try and match
        if (parameterList.isEmpty()) {
            return null;
        }

        // Construct matcher based on the given pattern containing parameter names,
        // with all forward slash characters escaped
        Pattern requestPattern = Pattern.compile(patternString.replaceAll(mParameterRegex, "([a-zA-Z0-9-_]*)").replace("/", "\\/"));
        Matcher requestMatcher = requestPattern.matcher(requestString);
        List<String> requestParamList = new Vector<>();
        // find() is not anchored and can match part of the string, which is why the rebuilt
        // pattern is compared in full below.
        while (requestMatcher.find()) {
            for (int i = 0; i < requestMatcher.groupCount(); i++) {
                requestParamList.add(requestMatcher.group(i + 1));
            }
        }

        // Quick length check (if this is not equal, the match could never succeed)
        if (parameterList.size() != requestParamList.size()) {
            return null;
        }

        // Replace parameter placeholders with parameters from Request
        for (int i = 0; i < requestParamList.size(); i++) {
            // Example: pattern "pet/{id}" and request "pet/5" give keys [id] and id=5, and the
            // pattern is rebuilt as "pet/5".
            patternString = patternString.replace("{" + parameterList.get(i) + "}", requestParamList.get(i));
            result.keys.add(parameterList.get(i));
            result.values.putString(parameterList.get(i), requestParamList.get(i));
        }

        // The rebuilt pattern must equal the request in full; a partial match returns null.
        if (TextUtils.equals(patternString, requestString)) {
            return result;
        }

        return null;
    }

    private boolean hasScheme(@NonNull String url) {
        // Only lowercase schemes followed by "://" count.
        return mScheme.matcher(url).matches();
    }

    @NonNull
    private Uri asUri(@NonNull String routeString) {
        // One trailing slash is dropped, so "pet/5/" and "pet/5" compare equal.
        if (mTrailingSlash.matcher(routeString).matches()) {
            routeString = routeString.substring(0, routeString.length() - 1);
        }
        // A scheme-less string gets a placeholder scheme so its first segment parses as the host,
        // and the scheme is then cleared. A leading slash is removed first, so "/pet/5" and
        // "pet/5" both have host "pet".
        return hasScheme(routeString)
                ? Uri.parse(routeString)
                : Uri.parse("noscheme://" + (mLeadingSlash.matcher(routeString).matches() ? routeString.substring(1) : routeString)).buildUpon().scheme("").build();
    }

    @NonNull
    private String getComparableUriString(@NonNull Uri uri) {
        StringBuilder builder = new StringBuilder(uri.getHost());
        if (!TextUtils.isEmpty(uri.getPath())) {
            if (!uri.getPath().startsWith("/")) {
                builder.append('/');
            }
            builder.append(uri.getPath());
        }
        return builder.toString();
    }

}
