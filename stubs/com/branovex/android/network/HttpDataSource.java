// Part of the stand-in for com.branovex.android.network.DefaultDataSourceFactory: the HTTP data source it makes.
package com.branovex.android.network;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** Reads a URL over HttpURLConnection after the modifiers have had the request; tells its listener of the transfer. */
final class HttpDataSource implements DataSource {
    private final TransferListener listener;
    private final int requestType;
    private final List<RequestModifier> modifiers;
    private final Map<String, String> headers;
    private HttpURLConnection connection;
    private InputStream stream;
    private DataSpec dataSpec;
    private Uri uri;

    HttpDataSource(TransferListener listener, int requestType, List<RequestModifier> modifiers, Map<String, String> headers) {
        this.listener = listener;
        this.requestType = requestType;
        this.modifiers = modifiers;
        this.headers = headers;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        Request request = new Request(requestType, dataSpec.uri, null, null);
        request.headers.putAll(headers);
        if (modifiers != null) {
            for (RequestModifier modifier : modifiers) {
                request = modifier.onRequest(request);
            }
        }
        if (listener != null) {
            listener.onTransferInitializing(this, dataSpec, true);
        }
        connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-" + (dataSpec.length != C.LENGTH_UNSET ? dataSpec.position + dataSpec.length - 1 : "");
            connection.setRequestProperty("Range", range);
        }
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            connection.disconnect();
            throw new com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException(code, dataSpec);
        }
        uri = Uri.parse(connection.getURL().toString());
        stream = connection.getInputStream();
        if (listener != null) {
            listener.onTransferStart(this, dataSpec, true);
        }
        long length = connection.getContentLength();
        return length >= 0 ? length : C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int n = stream.read(buffer, offset, readLength);
        if (n > 0 && listener != null) {
            listener.onBytesTransferred(this, dataSpec, true, n);
        }
        return n == -1 ? C.RESULT_END_OF_INPUT : n;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
            if (listener != null) {
                listener.onTransferEnd(this, dataSpec, true);
            }
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
