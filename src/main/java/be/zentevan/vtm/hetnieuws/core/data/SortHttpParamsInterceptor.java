/*
 * Rewrites each outgoing request so its query parameters appear in sorted order before passing it
 * down the chain. Parameter names are sorted first, and the values of each name are sorted as
 * well. For each name, the old entries are removed and the sorted values are appended, so
 * ?b=2&a=3&a=1 becomes ?a=1&a=3&b=2.
 */
package be.zentevan.vtm.hetnieuws.core.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Simple http interceptor that writes all http params in alphabetical order.
 */
public class SortHttpParamsInterceptor implements Interceptor {

    // sort the http params
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        HttpUrl url = originalRequest.url();
        ArrayList<String> allParams = new ArrayList<>(url.queryParameterNames());
        // Names sort by String.compareTo, so uppercase comes before lowercase: b, A, a becomes A,
        // a, b.
        Collections.sort(allParams);

        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (String queryParam : allParams) {
            List<String> paramValues = url.queryParameterValues(queryParam);
            ArrayList<String> sortedParamValues = new ArrayList<>(paramValues);
            Collections.sort(sortedParamValues, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Null values, such as a bare ?flag with no '=', sort before every non-null
                    // value.
                    return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
                }
            });

            //remove the param first, otherwise you get a sorted old list and a sorted new list
            urlBuilder.removeAllQueryParameters(queryParam);
            // Appending in sorted order after the removal leaves exactly one entry per original
            // value, so duplicates are kept.
            for (String value : sortedParamValues) {
                urlBuilder.addQueryParameter(queryParam, value);
            }
        }

        HttpUrl newUrl = urlBuilder.build();
        Request.Builder originalRequestBuilder = originalRequest.newBuilder();
        originalRequest = originalRequestBuilder.url(newUrl).build();

        return chain.proceed(originalRequest);
    }
}
