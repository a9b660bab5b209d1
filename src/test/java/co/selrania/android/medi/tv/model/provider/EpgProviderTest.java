/*
 * Robolectric tests of the v2 EpgProvider and the v3 EpgV3Provider, reading today's schedule in
 * Europe/Brussels time into emptied tables. Each check waits for the provider's observable to
 * complete and compares its last list. The tests check that refreshing one schedule, or one
 * channel's mini schedule, does not stop another channel or the other API version from loading its
 * own data.
 */
package co.selrania.android.medi.tv.model.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import co.selrania.android.medi.tv.TvTestCase;
import co.selrania.android.medi.tv.epg.v3.EpgV3Item;
import co.selrania.android.medi.tv.epg.v3.EpgV3Provider;
import co.selrania.android.medi.tv.model.database.entity.Channel;
import co.selrania.android.medi.tv.model.database.entity.EpgItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

import rx.Observable;

public class EpgProviderTest extends TvTestCase {

    /**
     * Blocks until the observable completes and returns its last emission, or null if it emitted
     * nothing.
     */
    private static <T> List<T> last(Observable<List<T>> lists) {
        List<T> last = null;
        for (List<T> list : lists.toBlocking().toIterable()) {
            last = list;
        }
        return last;
    }

    @Test
    public void daySchedulesOfV2AndV3StoredReadAndEachRefreshedOnItsOwn() throws Exception {
        clear(EpgItem.class, EpgV3Item.class, Channel.class);
        // The date string and its midnight are both taken in Brussels time, so they name the same
        // day the schedule requests use.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("Europe/Brussels"));
        String date = day.format(new Date());

        List<String> v2 = new ArrayList<>();
        for (EpgItem item : last(graph.get(EpgProvider.class).getSchedule(Arrays.asList("vtm", "kzoom"), date, EpgProvider.FetchType.ALL))) {
            v2.add(item.eventId);
        }
        // Eleven events in total across vtm and kzoom.
        assertEquals(11, v2.size());

        // The v2 refresh leaves the v3 schedule stale: its mini schedule still asks the API.
        long midnight = day.parse(date).getTime();
        List<String> v3 = new ArrayList<>();
        // midnight is the Brussels start of the day in epoch milliseconds.
        for (EpgV3Item item : last(graph.get(EpgV3Provider.class).getMiniSchedule("kzoom", date, midnight))) {
            v3.add(item.getId());
        }
        assertEquals(2, v3.size());
    }

    @Test
    public void aMiniScheduleRefreshesItsOwnChannelAfterAnotherChannelsRefresh() throws Exception {
        clear(EpgItem.class, EpgV3Item.class, Channel.class);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("Europe/Brussels"));
        String date = day.format(new Date());
        long midnight = day.parse(date).getTime();

        // The vtm mini schedule is loaded and discarded. kzoom must still return events
        // afterwards, so the earlier refresh of one channel does not count as fresh data for
        // another.
        last(graph.get(EpgProvider.class).getMiniSchedule("vtm", date, midnight));
        assertFalse(last(graph.get(EpgProvider.class).getMiniSchedule("kzoom", date, midnight)).isEmpty());
        // Same check for the v3 provider, where kzoom is expected to hold 2 items.
        last(graph.get(EpgV3Provider.class).getMiniSchedule("vtm", date, midnight));
        assertEquals(2, last(graph.get(EpgV3Provider.class).getMiniSchedule("kzoom", date, midnight)).size());
    }
}
