// Stand-in for com.branovex.android.network.Response (a response that modifiers may change): only the members that the first-commit files call.
package com.branovex.android.network;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public final class Response {
    public final int type;
    public final Uri uri;
    public final Map<String, List<String>> headers;
    private final byte[] data;

    public Response(int type, Uri uri, Map<String, List<String>> headers, byte[] data) {
        this.type = type;
        this.uri = uri;
        this.headers = headers;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
