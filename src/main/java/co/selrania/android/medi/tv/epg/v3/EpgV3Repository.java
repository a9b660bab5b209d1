/*
 * Stores EPG items and builds the ORM filters that select them by day and channel. getFilter turns
 * a yyyy-MM-dd day into a range from one Brussels midnight to the next, combined with a channel
 * filter. Both deleteItems and the provider's day reads use that filter, so a fetch replaces
 * exactly the rows those reads return. getOnAirItem finds the item running now on a channel, and
 * cleanup drops items that started before the previous UTC day.
 */
package co.selrania.android.medi.tv.epg.v3;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.HigherThanFilter;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.query.filter.LowerThanFilter;
import co.selrania.android.orm.query.filter.OrFilter;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EpgV3Repository extends BaseRepository<EpgV3Item> {

    public EpgV3Repository(@NonNull BaseDatabaseManager pDatabaseManager) {
        super(pDatabaseManager);
    }

    public void deleteItems(@NonNull String pDate, @NonNull String pChannel) {
        deleteItems(pDate, Collections.singletonList(pChannel));
    }

    public void deleteItems(@NonNull String pDate, @NonNull List<String> pChannels) {
        delete().where(getFilter(pDate, pChannels)).all();
    }

    @Nullable
    public IFilter getFilter(@NonNull String pDate, @NonNull List<String> pChannels) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date date = dateFormat.parse(pDate);
            // The day is parsed as local midnight, and subtracting the Brussels-minus-local offset
            // moves it to Brussels midnight. For example, on a UTC device in winter the offset is
            // 3,600,000 - 0, so startOfDay lands at 23:00 UTC the evening before, which is 00:00
            // in Brussels.
            long offset = TimeZone.getTimeZone("Europe/Brussels").getOffset(date.getTime()) - TimeZone.getDefault().getOffset(date.getTime());
            long startOfDay = date.getTime() - offset;
            // The day ends at the next Brussels midnight, 23 or 25 hours later on clock-change days.
            Calendar endOfDay = Calendar.getInstance(TimeZone.getTimeZone("Europe/Brussels"));
            endOfDay.setTimeInMillis(startOfDay);
            endOfDay.add(Calendar.DAY_OF_MONTH, 1);
            return getFilter(startOfDay, endOfDay.getTimeInMillis(), pChannels);
        } catch (ParseException pE) {
            // unparseable date: no filter
        }
        return null;
    }

    @Nullable
    public IFilter getFilter(long pStart, long pEnd, @NonNull List<String> pChannels) {
        // The start is inclusive through the Or of higher-than and equals, and the end is
        // exclusive, so consecutive days never share an item.
        return new AndFilter(
                new OrFilter(
                        new HigherThanFilter("start_millis", String.valueOf(pStart)),
                        new EqualsFilter("start_millis", String.valueOf(pStart))
                ),
                new LowerThanFilter("start_millis", String.valueOf(pEnd)),
                getChannelFilter(pChannels)
        );
    }

    @NonNull
    private IFilter getChannelFilter(@NonNull List<String> pChannels) {
        // Matches any listed channel; an empty list yields an OrFilter with no parts.
        IFilter[] filters = new IFilter[pChannels.size()];
        for (int i = 0; i < pChannels.size(); i++) {
            filters[i] = new EqualsFilter("channel", pChannels.get(i));
        }
        return new OrFilter(filters);
    }

    @Nullable
    public EpgV3Item getOnAirItem(@NonNull String pId) {
        long time = System.currentTimeMillis();
        // The bounds are strict, so an item starting or ending exactly now is not on air. If rows
        // overlap, the earliest start is returned.
        return select()
                .where(
                        new AndFilter(
                                new EqualsFilter("channel", pId),
                                new AndFilter(
                                        new LowerThanFilter("start_millis", String.valueOf(time)),
                                        new HigherThanFilter("stop_millis", String.valueOf(time))
                                )
                        )
                )
                .orderBy(OrderBy.create("start_millis", Order.ASC))
                .first();
    }

    public void cleanup() {
        long time = System.currentTimeMillis();
        // Keeps the previous and the current UTC day: time % 86,400,000 cuts back to UTC midnight,
        // and one more day is subtracted. For example, a time of 190,000,000 gives 172,800,000 -
        // 86,400,000 = 86,400,000.
        long threshold = time - time % (24 * 3600 * 1000) - 24 * 3600 * 1000;
        delete().where(
                new LowerThanFilter("start_millis", String.valueOf(threshold))
        ).run();
    }

}
