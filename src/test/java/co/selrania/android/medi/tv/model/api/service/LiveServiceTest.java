package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.selrania.android.medi.tv.model.api.pojo.ApiLive;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LiveServiceTest {
    private ApiServer server;
    private LiveService service;
    private String token;

    @Before
    public void startServer() throws IOException {
        server = ApiServer.start(0, new File("stubs/server/data"));
        service = new Retrofit.Builder().baseUrl(server.url())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(LiveService.class);
        String answer = new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "user/v1/gigya/request_token?uid=viewer").build()).execute().body().string();
        token = new JsonParser().parse(answer).getAsJsonObject().get("response").getAsString();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void liveDataNamesTheBroadcastOnAirAndItsStream() {
        Response<ApiLive> live = service.getLiveData("vtm", "current", token, "device-1").toBlocking().single();

        assertEquals(200, live.code());
        assertEquals("vtm", live.body().response.broadcast.channel);
        // Broadcast ids are the EPG entry of the data and the date it airs on
        assertTrue(live.body().response.broadcast.id.matches("vtm-[a-z0-9]+-\\d{8}"));
        assertEquals(server.url() + "media/live/vtm/master.m3u8", live.body().response.url.hls);
    }

    @Test
    public void liveDataNeedsAKnownTokenAndChannel() {
        assertEquals(401, service.getLiveData("vtm", "current", "unknown").toBlocking().single().code());
        assertEquals(404, service.getLiveData("other", "current", token).toBlocking().single().code());
    }
}
