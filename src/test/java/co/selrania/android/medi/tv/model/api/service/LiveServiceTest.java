/*
 * Checks that LiveService's live data for a channel names the broadcast on air and its HLS stream.
 */
package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.selrania.android.medi.tv.model.api.pojo.ApiLive;

import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class LiveServiceTest {
    @Rule public final ApiServerRule server = new ApiServerRule();
    /**
     * Both fields are filled again before each test.
     */
    private LiveService service;
    private String token;

    @Before
    public void setUp() throws IOException {
        service = server.create(LiveService.class);
        token = server.token("viewer");
    }

    @Test
    public void liveDataNamesTheBroadcastOnAirAndItsStream() {
        // The Retrofit Response is kept so the HTTP status can be checked as well as the body.
        Response<ApiLive> live = service.getLiveData("vtm", "current", token, "device-1").toBlocking().single();

        assertEquals(200, live.code());
        assertEquals("vtm", live.body().response.broadcast.channel);
        // Broadcast ids are the EPG entry of the data and the date it airs on
        assertTrue(live.body().response.broadcast.id.matches("vtm-[a-z0-9]+-\\d{8}"));
        // The stream URL lies under server.url().
        assertEquals(server.url() + "media/live/vtm/master.m3u8", live.body().response.url.hls);
    }
}
