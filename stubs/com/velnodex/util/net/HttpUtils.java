// Stand-in for the ad-insertion SDK's HTTP helpers (com.velnodex.util.net, not served by any
// registry): a plain blocking GET over HttpURLConnection that never throws.
package com.velnodex.util.net;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class HttpUtils {
    private HttpUtils() {
    }

    /** The URL, or null when it is not one. */
    public static URL getUrl(String url) {
        try {
            return url == null ? null : new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** GETs the request's URL; a failed request answers status 0 and no content. */
    public static YoHttpResponse getAll(YoHttpRequest request) {
        URL url = getUrl(request.getUrl());
        if (url == null) {
            return new YoHttpResponse(0, Collections.<String, String>emptyMap(), new byte[0], request.getUrl());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            if (request.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", request.getUserAgent());
            }
            if (request.getConnectTimeout() != null) {
                connection.setConnectTimeout(request.getConnectTimeout());
            }
            if (request.getReadTimeout() != null) {
                connection.setReadTimeout(request.getReadTimeout());
            }
            int status = connection.getResponseCode();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            return new YoHttpResponse(status, headers, out.toByteArray(), connection.getURL().toString());
        } catch (IOException e) {
            YoLog.e(Constant.getLogTag(), "GET failed: " + request.getUrl(), e);
            return new YoHttpResponse(0, Collections.<String, String>emptyMap(), new byte[0], request.getUrl());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
