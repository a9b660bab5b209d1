// Stand-in for com.branovex.android.network.Request (a request that modifiers may change): only the members that the first-commit files call.
package com.branovex.android.network;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class Request {
    /** 0 manifest, 1 media segment, 3 provisioning, 4 licence. */
    public final int type;
    public final Map<String, String> headers;
    private Uri uri;
    private byte[] data;

    public Request(int type, Uri uri, Map<String, String> headers, byte[] data) {
        this.type = type;
        this.uri = uri;
        this.headers = headers != null ? headers : new HashMap<String, String>();
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public byte[] getData() {
        return data;
    }
}
