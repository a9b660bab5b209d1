// Stand-in for the ad-insertion SDK's HTTP response (com.velnodex.util.net, not served by any
// registry): status (0 when no answer came), headers (first value of each) and body.
package com.velnodex.util.net;

import java.util.Map;

public class YoHttpResponse {
    private final int mStatus;
    private final Map<String, String> mHeaders;
    private final byte[] mContent;
    private final String mUrl;

    public YoHttpResponse(int status, Map<String, String> headers, byte[] content, String url) {
        mStatus = status;
        mHeaders = headers;
        mContent = content;
        mUrl = url;
    }

    public int getStatus() {
        return mStatus;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public byte[] getContent() {
        return mContent;
    }

    /** The URL that answered, after redirects. */
    public String getUrl() {
        return mUrl;
    }
}
