/*
 * Checks SortHttpParamsInterceptor by sending requests through an OkHttp client in which it runs
 * first. A second interceptor captures the URL it passes on and answers with an empty 200
 * response, so no network is used.
 */
package be.zentevan.vtm.hetnieuws.core.data;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;

public class SortHttpParamsInterceptorTest {

    @Test
    public void sortsNamesAndRepeatedValues() throws Exception {
        HttpUrl sent = send("http://localhost/feed?to=9&b=2&a=1&b=1&from=0&q=a%20b");

        // Names come out in the order a, b, from, q, to; the two b values are ordered 1 then 2,
        // and the percent-encoding of a%20b is kept as sent.
        assertEquals("a=1&b=1&b=2&from=0&q=a%20b&to=9", sent.encodedQuery());
        assertEquals("/feed", sent.encodedPath());
    }

    @Test
    public void encodedNamesAndValuelessRepeatsAreSortedOnce() throws Exception {
        // A name with no value sorts before the same name with a value, and the encoded brackets
        // in sort%5B%5D stay encoded.
        assertEquals("id=1&sort%5B%5D=date&tag&tag=b", send("http://localhost/feed?tag=b&tag&sort%5B%5D=date&id=1").encodedQuery());
    }

    private static HttpUrl send(String url) throws Exception {
        AtomicReference<HttpUrl> sent = new AtomicReference<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new SortHttpParamsInterceptor())
                .addInterceptor(chain -> {
                    // Captures the URL after the sorting interceptor has rewritten it, since
                    // application interceptors run in the order they were added.
                    sent.set(chain.request().url());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK")
                            .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
                })
                .build();

        // The response is closed to release its body; only the captured URL is checked.
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        return sent.get();
    }
}
