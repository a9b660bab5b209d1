/*
 * Stores and queries programme guide items keyed by channel, with start and stop times in epoch
 * milliseconds. Day lookups turn a yyyy-MM-dd string into the window from Brussels midnight to the
 * next Brussels midnight, joined with a match on any of the listed channels. deleteItems uses that
 * window to clear one channel's day. getOnAirItem finds what runs on a channel now, and cleanup
 * deletes items that started before the previous UTC day.
 */
package co.selrania.android.medi.tv.model.database.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.medi.tv.model.database.entity.EpgItem;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class EpgRepository extends BaseRepository<EpgItem> {
    public EpgRepository(@NonNull BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    public void deleteItems(@NonNull String date, @NonNull String channelId) {
        delete().where(getFilter(date, Arrays.asList(channelId))).all();
    }

    @Nullable
    public IFilter getFilter(@NonNull String date, @NonNull List<String> channelIds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {

            long time = format.parse(date).getTime();
            // Shift the local start of the day to the start of the day in Brussels time
            TimeZone belgianTimeZone = TimeZone.getTimeZone("Europe/Brussels");
            TimeZone defaultTimeZone = TimeZone.getDefault();
            long belgianOffset = belgianTimeZone.getOffset(time);
            long defaultOffset = defaultTimeZone.getOffset(time);
            long difference = belgianOffset - defaultOffset;
            time -= difference;
            // The window runs to the next Brussels midnight, so it lasts 23 or 25 h on clock-change days.
            Calendar end = Calendar.getInstance(belgianTimeZone);
            end.setTimeInMillis(time);
            end.add(Calendar.DAY_OF_MONTH, 1);
            return getFilter(time, end.getTimeInMillis(), channelIds);
        } catch(ParseException e) {
            return null;
        }
    }

    @Nullable
    public IFilter getFilter(long startTime, long endTime, @NonNull List<String> channelIds) {
        return new AndFilter(new OrFilter(new HigherThanFilter("startTime", String.valueOf(startTime)),
                        new EqualsFilter("startTime", String.valueOf(startTime))), new LowerThanFilter("startTime", String.valueOf(endTime)),
                getChannelFilter(channelIds));
    }

    @NonNull
    private IFilter getChannelFilter(@NonNull List<String> channelIds) {
        IFilter[] channelFilters = new IFilter[channelIds.size()];
        for (int i = 0; i < channelIds.size(); ++i) {
            channelFilters[i] = new EqualsFilter("channel", channelIds.get(i));
        }
        return new OrFilter(channelFilters);
    }

    /**
     * Looks for an item on the channel that started before now and stops after now; if several
     * overlap, the earliest start wins.
     */
    public EpgItem getOnAirItem(@NonNull String channelId) {
        long time = System.currentTimeMillis();
        return select()
                .where(new AndFilter(new EqualsFilter("channel", channelId),
                        new AndFilter(new LowerThanFilter("startTime", String.valueOf(time)),
                                new HigherThanFilter("stopTime", String.valueOf(time)))))
                .orderBy(OrderBy.create("startTime", Order.ASC))
                .first();
    }

    public void cleanup() {
        long currentTime = System.currentTimeMillis();
        // currentTime % one day is the time since the last UTC midnight, since epoch milliseconds
        // count whole days from a UTC midnight. Subtracting it and one more day gives the previous
        // UTC midnight. For now = 3 days + 5 h, yesterday = 2 days, so that day's items and
        // today's are kept.
        long yesterday = currentTime - currentTime % TimeUnit.DAYS.toMillis(1) - TimeUnit.DAYS.toMillis(1);
        delete().where(new LowerThanFilter("startTime", String.valueOf(yesterday))).run();
    }
}
