// Stand-in for the ad-insertion SDK's HTTP request (com.velnodex.util.net, not served by any
// registry): a GET of one URL with its user agent and timeouts (null: the platform's defaults).
package com.velnodex.util.net;

public class YoHttpRequest {
    private final String mUrl;
    private final String mUserAgent;
    private final Integer mConnectTimeout;
    private final Integer mReadTimeout;

    public YoHttpRequest(String url, String userAgent, Integer connectTimeout, Integer readTimeout) {
        mUrl = url;
        mUserAgent = userAgent;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public Integer getConnectTimeout() {
        return mConnectTimeout;
    }

    public Integer getReadTimeout() {
        return mReadTimeout;
    }
}
