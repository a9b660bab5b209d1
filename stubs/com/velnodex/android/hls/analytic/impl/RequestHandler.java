// Stand-in for the ad-insertion SDK's local proxy handler (com.velnodex.android.hls.analytic.impl,
// not served by any registry): each request to the SessionFactory's local port is answered with
// the stream at the live session properties' primary URL (the request's path resolved against
// it), the upstream headers are kept as metadata, and the first good answer creates the live
// session and hands it to the callback.
package com.velnodex.android.hls.analytic.impl;

import com.velnodex.android.hls.analytic.Session;
import com.velnodex.android.hls.analytic.SessionLive;
import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;
import com.velnodex.util.net.YoHttpResponse;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class RequestHandler implements HttpRequestHandler {
    private final int mPort;
    private final EventListener<Session> mCallback;
    private final Session.SessionProperties<?> mProperties;
    private final Map<String, String> mMetadata = new ConcurrentHashMap<String, String>();
    private boolean mSessionCreated;

    public RequestHandler(int port, EventListener<Session> callback, Session.SessionProperties<?> properties) {
        mPort = port;
        mCallback = callback;
        mProperties = properties;
    }

    /** An upstream header of the last answer, null when none. */
    public String getMetadata(String key) {
        return mMetadata.get(key);
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
        String primary = mProperties instanceof SessionLive.SessionLiveProperties
                ? ((SessionLive.SessionLiveProperties) mProperties).getPrimaryUrl() : null;
        if (primary == null) {
            response.setStatusCode(404);
            return;
        }
        String path = request.getRequestLine().getUri();
        String upstream = "/".equals(path) ? primary : URI.create(primary).resolve(path.substring(1)).toString();
        YoLog.d(2, Constant.getLogTag(), "proxy " + path + " on port " + mPort + " -> " + upstream);
        YoHttpResponse answer = HttpUtils.getAll(new YoHttpRequest(upstream, mProperties.getUserAgent(),
                mProperties.getConnectTimeout(), mProperties.getReadTimeout()));
        mMetadata.putAll(answer.getHeaders());
        response.setStatusCode(answer.getStatus() == 0 ? 502 : answer.getStatus());
        ByteArrayEntity entity = new ByteArrayEntity(answer.getContent());
        String type = answer.getHeaders().get("Content-Type");
        if (type != null) {
            entity.setContentType(type);
        }
        response.setEntity(entity);
        if (answer.getStatus() == 200 && !mSessionCreated) {
            mSessionCreated = true;
            SessionLive.create(mCallback, (SessionLive.SessionLiveProperties) mProperties);
        }
    }
}
