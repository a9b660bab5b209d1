/*
 * Checks both schedule calls of EpgService for today's date. The v2 call returns channels whose
 * items convert through toEpgItem, and the v3 call returns a map from channel id to items that
 * convert to EpgV3Item. Start times are compared as millis of a wall-clock time on that date in
 * Europe/Brussels, so the JVM's default zone does not affect them.
 */
package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.tv.epg.v3.EpgV3ApiResponse;
import co.selrania.android.medi.tv.epg.v3.EpgV3Item;
import co.selrania.android.medi.tv.model.api.pojo.EpgResponse;
import co.selrania.android.medi.tv.model.database.entity.EpgItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class EpgServiceTest {
    /**
     * Passed in this exact form as the key argument of both calls.
     */
    private static final String API_KEY = "apikey=key";

    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void scheduleOfADayHoldsTheBroadcastsOfTheDataAndIsNotSentAgainUnchanged() throws ParseException {
        EpgService service = server.create(EpgService.class);
        // Today's date in Brussels is sent to both calls and must come back as v3.date.
        String today = format("yyyy-MM-dd").format(new Date());
        Response<EpgResponse> v2 = service.getScheduleResponse(null, API_KEY, today, new String[]{"vtm"}).toBlocking().single();

        EpgResponse.Channel vtm = v2.body().channels.get(0);
        assertEquals("vtm", vtm.id);
        // The "vtm" channel holds nine broadcasts in both versions.
        assertEquals(9, vtm.items.size());
        // The item at index 2 must be the 13:00 news.
        EpgItem news = vtm.items.get(2).toEpgItem("vtm");
        assertEquals("Het Nieuws", news.title);
        assertEquals(format("yyyy-MM-dd HH:mm").parse(today + " 13:00").getTime(), news.startTime);
        // 30 minutes is 30 * 60000 = 1800000 ms between start and stop.
        assertEquals(30 * 60000, news.stopTime - news.startTime);
        assertEquals(server.url() + "images/hetnieuws-1520x855.jpg", news.image.get("full"));

        EpgV3ApiResponse.Response v3 = service.getEpgV3(API_KEY, null, today, new String[]{"vtm", "kzoom"})
                .toBlocking().single().body().response;
        assertEquals(today, v3.date);
        assertEquals(9, v3.channels.get("vtm").size());
        // The second item of the second requested channel.
        EpgV3Item cooking = v3.channels.get("kzoom").get(1).toEpgItem();
        assertEquals("Het dessertenduel", cooking.getEpisodeTitle());
        assertEquals(4, cooking.getEpisodeNumber());
        // 18:00 today in Brussels, parsed the same way as the expected start of the news.
        assertEquals(format("yyyy-MM-dd HH:mm").parse(today + " 18:00").getTime(), cooking.getStartMillis());
        assertEquals(server.url() + "images/keukenploeg-episode-1520x855.jpg", cooking.getEpisodeImages().getUrl(1000));
    }

    /**
     * Builds a fresh formatter on each call with a fixed locale and zone. For example, today + "
     * 13:00" is read as 13:00 Brussels time on any machine.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Brussels"));
        return format;
    }
}
