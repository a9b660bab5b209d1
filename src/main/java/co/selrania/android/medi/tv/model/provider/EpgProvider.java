package co.selrania.android.medi.tv.model.provider;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.core.model.provider.PreferencesProvider;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.api.pojo.ApiEpg;
import co.selrania.android.medi.tv.model.api.pojo.EpgResponse;
import co.selrania.android.medi.tv.model.api.service.EpgService;
import co.selrania.android.medi.tv.model.database.entity.Channel;
import co.selrania.android.medi.tv.model.database.entity.EpgItem;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.medi.tv.model.database.repository.EpgRepository;
import co.selrania.android.medi.tv.model.database.repository.ProgramRepository;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.ContainsFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.HigherThanFilter;
import co.selrania.android.orm.query.filter.LowerThanFilter;
import co.selrania.android.orm.util.BatchJob;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Custom data provider for epg data. It ties in the Android API, the RESTful API and
 * the local database together.
 */
public class EpgProvider extends AbstractDataProvider<EpgItem> {

    /**
     * Prefix of the per-channel keys under which this provider records updates and checks
     * staleness, and the tag used when API errors are logged.
     */
    private static String NAME = "Epg";

    /**
     * Staleness window for getMiniSchedule: 60 minutes, i.e. 3,600,000 ms, since the last recorded
     * update of the channel.
     */
    private static long CACHE_MILLIS_EPG = TimeUnit.MINUTES.toMillis(60);

    private final String mApiKey;

    private ChannelProvider mChannelProvider;

    @Inject
    ProgramProvider mProgramProvider;

    @Inject
    EpgService mEpgService;

    @Inject
    EpgRepository mEpgRepository;

    @Inject
    ProgramRepository mProgramRepository;

    @Inject
    ChannelRepository mChannelRepository;

    /**
     * Indicates from which sources the API should return the Epg data.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FetchType.CACHED, FetchType.NETWORK, FetchType.ALL})
    public @interface FetchType {
        /**
         * Fetch the Epg data from the Database cache.
         */
        int CACHED = 0;
        /**
         * Fetch the Epg data from the provided API.
         */
        int NETWORK = 1;
        /**
         * Fetch the Epg data in a cascading order, first returning the data from the Database and afterwards
         * retrieving data from the network. The handler will get called twice.
         */
        int ALL = 2;
    }

    /**
     * Provider interface to return a list of selected channels.
     */
    public interface ChannelProvider {
        public List<Channel> getChannels(@NonNull ChannelRepository repository);
    }

    public EpgProvider(@NonNull Context context, @NonNull ChannelProvider channelProvider, String apiKey) {
        super(context);
        mChannelProvider = channelProvider;
        mApiKey = apiKey;

        ((TvDaggerAppController) context.getApplicationContext()).getObjectGraph().inject(this);
    }

    /**
     * Which channels count as selected is decided entirely by the ChannelProvider given at
     * construction.
     */
    public List<Channel> getChannels() {
        return mChannelProvider.getChannels(mChannelRepository);
    }

    /**
     * Get the schedule for the given channels on the day of the given timestamp.
     *
     * @param channelIds the channel ids
     * @param timestamp  since java dates don't support timezones a timestamp is more convenient
     * @param fetchType  based on connection activity and cache hits poll the correct source (or multiple if needed)
     * @return empty list on error otherwise the list of epg items for the given timestamp for the given channels,
     * delivered on the main thread
     */
    @NonNull
    public Observable<List<EpgItem>> getSchedule(@NonNull List<String> channelIds, long timestamp, @FetchType int fetchType) {
        // The day is formatted in the device's default time zone.
        return getSchedule(channelIds, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(timestamp)), fetchType);
    }

    /**
     * Get the schedule for the given channels on the given date.
     *
     * @param channelIds the channel ids
     * @param isoDate    a date as 'yyyy-MM-dd'
     * @param fetchType  based on connection activity and cache hits poll the correct source (or multiple if needed)
     * @return empty list on error otherwise the list of epg items for the given timestamp for the given channels
     */
    @NonNull
    public Observable<List<EpgItem>> getSchedule(@NonNull List<String> channelIds, @NonNull final String isoDate, @FetchType int fetchType) {
        // CACHED reads only the database. NETWORK only refreshes from the API. ALL does both, so
        // the subscriber receives the database list first and the refreshed list second.
        final boolean returnCached = fetchType == FetchType.ALL || fetchType == FetchType.CACHED;
        final boolean askApi = fetchType == FetchType.ALL || fetchType == FetchType.NETWORK;

        // Without returnCached this emits nothing, so NETWORK subscribers get no database list.
        Observable<List<EpgItem>> fromDatabaseObservable = (!returnCached ? Observable.<List<EpgItem>>empty() :
                Observable.just(isoDate)
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<List<EpgItem>>>() {
                            @Override
                            public Observable<List<EpgItem>> call(String isoDate) {
                                // One query covers all requested channels and runs after switching
                                // to the io scheduler.
                                return asObservable(getFromDatabase(isoDate, channelIds));
                            }
                        }));

        // Fetch the data for every channel individually.
        Observable<List<EpgItem>> fromApiObservable = askApi ?
                Observable.from(channelIds)
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<List<EpgItem>>>() {
                            @Override
                            public Observable<List<EpgItem>> call(final String channelId) {
                                // Each channel is fetched and stored separately. A failing channel
                                // contributes nothing, because getObservableFromApi resumes with
                                // an empty stream. Under NETWORK each channel maps to null, so the
                                // merged result is an empty list that only signals the refresh
                                // finished.
                                return getObservableFromApi(isoDate, channelId)
                                        .map(new Func1<List<EpgItem>, List<EpgItem>>() {
                                            @Override
                                            public List<EpgItem> call(List<EpgItem> input) {
                                                // Only return the data when we want to.
                                                return !returnCached ? null : getFromDatabase(isoDate, channelId);
                                            }
                                        });
                            }
                        })
                        .toList()
                        .map(new Func1<List<List<EpgItem>>, List<EpgItem>>() {
                            @Override
                            public List<EpgItem> call(List<List<EpgItem>> input) {
                                // Null entries come from NETWORK mode or from responses without
                                // channels, and are skipped.
                                List<EpgItem> list = new Vector<>();
                                if (input == null) {
                                    return list;
                                }
                                for (List<EpgItem> item : input) {
                                    if (item != null) {
                                        list.addAll(item);
                                    }
                                }
                                // flatMap merges channels in completion order. Sorting by start
                                // time, then channel, restores the same order the database query
                                // in getFromDatabase uses.
                                Collections.sort(list, new Comparator<EpgItem>() {
                                    @Override
                                    public int compare(EpgItem lhs, EpgItem rhs) {
                                        int compare = (int) (lhs.startTime - rhs.startTime);
                                        if (compare != 0) {
                                            return compare;
                                        }
                                        return lhs.channel.compareTo(rhs.channel);
                                    }
                                });
                                return list;
                            }
                        })
                        .onErrorResumeNext(Observable.<List<EpgItem>>empty()) // Just ignore errors on this one. (no network?)
                : Observable.<List<EpgItem>>empty();
        // concat subscribes to the API stream only after the database list has completed, which
        // keeps the cached list ahead of the refreshed one for ALL.
        return Observable
                .concat(fromDatabaseObservable, fromApiObservable)
                .observeOn(AndroidSchedulers.mainThread()); // Always deliver on the UI thread
    }

    /**
     * Sync schedule data with local database.
     *
     * @param channelIds the channel ids
     * @param timestamp  since java dates don't support timezones a timestamp is more convenient
     * @return a list with one null entry per synced channel, delivered on the main thread
     */
    @NonNull
    public Observable<List<EpgItem>> syncSchedule(@NonNull List<String> channelIds, long timestamp) {
        return syncSchedule(channelIds, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(timestamp)));
    }

    /**
     * Sync schedule data with local database.
     *
     * @param channelIds the channel ids
     * @param isoDate    a date as 'yyyy-MM-dd'
     * @return a list with one null entry per synced channel, delivered on the main thread
     */
    @NonNull
    public Observable<List<EpgItem>> syncSchedule(@NonNull List<String> channelIds, @NonNull final String isoDate) {
        // Only the storing side effect matters here. With three channels of which one fails, the
        // result is a list of two nulls. No scheduler is set before the API call, only for
        // delivery.
        return Observable.from(channelIds)
                .flatMap(new Func1<String, Observable<EpgItem>>() {
                    @Override
                    public Observable<EpgItem> call(String channelId) {
                        return getObservableFromApi(isoDate, channelId)
                                .map(new Func1<List<EpgItem>, EpgItem>() {
                                    @Override
                                    public EpgItem call(List<EpgItem> input) {
                                        // return nothing :-)
                                        return null;
                                    }
                                });
                    }
                })
                .toList()
                .onErrorResumeNext(Observable.<List<EpgItem>>empty())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Get the mini schedule for given machine readable channelId, using the CET date of the given time. This
     * method sorts by startTime which makes the guarantee of an ascending order.
     *
     * @param channelId   the channelId for which you want to retrieve a (simplified) epg
     * @param currentTime the time at which the epg is focused
     * @return the minimal epg (simplified)
     */
    @NonNull
    public Observable<List<EpgItem>> getMiniSchedule(@NonNull final String channelId, long currentTime) {
        // The formatted date selects the day requested from the API. currentTime becomes the start
        // of the one-day database window.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("CET"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        calendar.setTimeInMillis(currentTime);

        return getMiniSchedule(channelId, format.format(calendar.getTime()), currentTime);
    }

    /**
     * Get the mini schedule for current channel and time. This method sorts by startTime which makes
     * the guarantee of an ascending order.
     *
     * @param channelId the channelId for which you want to retrieve a (simplified) epg
     * @return the minimal epg (simplified)
     */
    @NonNull
    public Observable<List<EpgItem>> getMiniSchedule(@NonNull final String channelId) {
        // The null date makes the overload substitute the current time for both date and
        // timestamp.
        return getMiniSchedule(channelId, null, -1);
    }

    /**
     * Get the mini schedule for given channel and date. The database results are returned first and,
     * when the cache is outdated, again after refreshing from the Api. This method sorts by startTime
     * which makes the guarantee of an ascending order.
     *
     * @param channelId the channelId for which you want to retrieve a (simplified) epg
     * @param isoDate   needs to be the date for the {@param timestamp} or we might be returning unwanted samples
     * @param timestamp either the exact timestamp or a representant for which we want to match the epg (could also be an old time, we always get the whole day)
     * @return the minimal epg (simplified)
     */
    @NonNull
    public Observable<List<EpgItem>> getMiniSchedule(@NonNull final String channelId, @Nullable String isoDate, long timestamp) {
        // Without a date, any passed timestamp is ignored and replaced by now. The 06:00 fallback
        // in getMinischeduleFromDatabase is therefore only reached with a non-null date and a
        // non-positive timestamp.
        if (isoDate == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("CET"));
            Date now = Calendar.getInstance(TimeZone.getTimeZone("CET")).getTime();
            isoDate = format.format(now);
            timestamp = now.getTime();
        }

        // Final copies for use inside the anonymous classes below.
        final long timestamp2 = timestamp;
        final String isoDate2 = isoDate;

        // isOutdated is keyed on the channel, the same key passed to notifyUpdated after its API
        // fetch.
        // While fresh, only this read is emitted. Once stale, this read is followed by an API
        // refresh and a second read of the same window.
        final Observable<List<EpgItem>> db = newIoObservable(new ObservableFactory<List<EpgItem>>() {
            @Override
            public Observable<List<EpgItem>> create() {
                return asObservable(getMinischeduleFromDatabase(timestamp2, channelId));
            }
        });

        // after updating data we'll still be in the right context provided by a filter related to the timestamp
        // so a client will only receive the updated information ;-)
        return !isOutdated(NAME + "/" + channelId, CACHE_MILLIS_EPG) ? db.observeOn(AndroidSchedulers.mainThread()) :
                Observable.concat(db, getObservableFromApi(isoDate2, channelId)
                        .map(new Func1<List<EpgItem>, List<EpgItem>>() {
                            @Override
                            public List<EpgItem> call(List<EpgItem> input) {
                                // The API items themselves are dropped. Re-reading keeps the
                                // output limited to the window and sorted. If the API call fails,
                                // only the first list arrives.
                                return getMinischeduleFromDatabase(timestamp2, channelId);
                            }
                        }))
                        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Get cached epg items of a channel starting within one day from the given timestamp.
     *
     * @param timestamp the start of the period, or a non-positive value for today starting at 06:00
     * @param channelId the channel for which we want the epg items
     * @return the epg items sorted ascending by start time
     */
    @NonNull
    private List<EpgItem> getMinischeduleFromDatabase(long timestamp, @NonNull String channelId) {
        // Returns the channel's cached items that start within one day of the timestamp, ascending
        // by start time.
        ServiceProvider.get(LoggingService.class).log(this, "Loading epg from database");

        // A non-positive timestamp means 06:00 today in the default time zone. Subtracting six
        // hours first maps times before 06:00 to the previous day: 03:30 gives 06:00 of the day
        // before, 14:00 gives 06:00 the same day.
        if (timestamp <= 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, -6);
            calendar.set(Calendar.HOUR_OF_DAY, 6);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            timestamp = calendar.getTimeInMillis();
        }
        // 1440 * 60000 = 86,400,000 ms, one day, which fits in an int before being added to the
        // long. The -1 and +1 on the bounds below widen them by one millisecond each way, so
        // strict comparisons still include both ends.
        long upper = timestamp + 1440 * 60000;

        return mEpgRepository.select()
                .where(new AndFilter(
                        new EqualsFilter("channel", channelId),
                        new AndFilter(
                                new HigherThanFilter("startTime", String.valueOf(timestamp - 1)),
                                new LowerThanFilter("startTime", String.valueOf(upper + 1))
                        )
                ))
                .orderBy(OrderBy.create("startTime", Order.ASC))
                .all();
    }

    /**
     * Items for the date and channels as chosen by the repository filter, ordered by start time
     * and then channel.
     */
    @NonNull
    private List<EpgItem> getFromDatabase(@NonNull String isoDate, @NonNull List<String> channelIds) {
        ServiceProvider.get(LoggingService.class).log(this, "Loading epg from database");

        return mEpgRepository.select()
                .where(mEpgRepository.getFilter(isoDate, channelIds))
                .orderBy(OrderBy.create("startTime", Order.ASC), OrderBy.create("channel", Order.ASC))
                .all();
    }

    /**
     * Single-channel form used by getSchedule after each channel's refresh.
     */
    @NonNull
    private List<EpgItem> getFromDatabase(@NonNull String isoDate, @NonNull String... channelIds) {
        return getFromDatabase(isoDate, Arrays.asList(channelIds));
    }

    /**
     * Low-level method that fetches data based on the etag and channel id from the Api.
     *
     * @param isoDate a date format as ISO8601 'yyyy-MM-dd' string
     * @param channel a single channel for which you want to get an epg for
     * @return the raw response payload for further processing
     */
    @NonNull
    private Observable<Response<EpgResponse>> getEtagFilteredObservableFromApi(@NonNull final String isoDate, @NonNull final String channel) {
        // The etag is null when none is stored for this channel and day, and is passed on as is.
        String etag = getEtag(channel, isoDate);
        return mEpgService.getScheduleResponse(etag, "apikey=" + mApiKey, isoDate, new String[]{channel})
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only logs. The error still propagates and is swallowed later in
                        // getObservableFromApi.
                        ApiLogging.log(getContext(), throwable, NAME);
                    }
                })
                .map(new Func1<Response<EpgResponse>, Response<EpgResponse>>() {
                    @Override
                    public Response<EpgResponse> call(Response<EpgResponse> epgResponseResponse) {
                        // Every response's ETag header replaces the stored one for this channel
                        // and day.
                        String etag = epgResponseResponse.headers().get("ETag");
                        putEtag(channel, isoDate, etag);
                        return epgResponseResponse;
                    }
                });
    }

    /**
     * Get a list of epg items from the Api and store them in the database.
     *
     * @param isoDate a date format as ISO8601 'yyyy-MM-dd' string
     * @param channel a single channel for which you want to get an epg for
     * @return the parsed epg items, or null when the response holds no channels
     */
    @NonNull
    private Observable<List<EpgItem>> getObservableFromApi(@NonNull final String isoDate, @NonNull final String channel) {
        return getEtagFilteredObservableFromApi(isoDate, channel)
                .map(new Func1<Response<EpgResponse>, EpgResponse>() {
                    @Override
                    public EpgResponse call(Response<EpgResponse> epgResponseResponse) {
                        // A response without a body, such as a non-2xx reply to the sent ETag,
                        // yields null here. Nothing is then deleted or stored, but the update is
                        // still recorded.
                        if (epgResponseResponse == null) return null;
                        return epgResponseResponse.body();
                    }
                })
                .map(new Func1<EpgResponse, List<EpgItem>>() {
                    @Override
                    public List<EpgItem> call(@Nullable EpgResponse epgResponse) {
                        // Null, rather than an empty list, tells the storing step to leave the
                        // stored day untouched.
                        if (epgResponse == null || epgResponse.channels == null || epgResponse.channels.size() == 0)
                            return null;

                        // build a custom list from the response object.
                        List<EpgItem> list = new Vector<>();

                        // Items are tagged with each response channel's id, not the requested one.
                        for (EpgResponse.Channel channelItem : epgResponse.channels) {
                            if (channelItem.items != null) {
                                for (ApiEpg apiEpg : channelItem.items) {
                                    // Only for the "vtm" channel: an item is linked to a Program
                                    // by matching its title in vtm_watch_program, then by the
                                    // parent series id. Without a match, program_id keeps whatever
                                    // toEpgItem set.
                                    EpgItem item = apiEpg.toEpgItem(channelItem.id);
                                    // custom logic to match VTM Watch
                                    if (TextUtils.equals(channelItem.id, "vtm")) {
                                        // try to match a Program DB record or Series
                                        Program program = mProgramRepository.select()
                                                .where(new ContainsFilter("vtm_watch_program", item.title.trim()))
                                                .first();
                                        if (program == null && !TextUtils.isEmpty(apiEpg.parentSeriesOID)) {
                                            program = mProgramProvider.findByNameOrSeriesId(null, apiEpg.parentSeriesOID);
                                        }
                                        if (program != null) {
                                            item.program_id = program.getId();
                                        }
                                    }

                                    list.add(item);
                                }
                            }
                        }
                        return list;
                    }
                })
                .doOnNext(new Action1<List<EpgItem>>() {
                    @Override
                    public void call(@Nullable List<EpgItem> epgItems) {
                        if (epgItems != null) {
                            final BatchJob<EpgItem> batch = mEpgRepository
                                    .createBatchJob(1, epgItems.size(), true);
                            batch.add(epgItems);

                            // Deleting the day for this channel after queuing but before flushing
                            // keeps the new rows. Reversing delete and flush would remove what was
                            // just written.
                            mEpgRepository.deleteItems(isoDate, channel);

                            // once the old data has been removed we can populate the database again.
                            // in the mean time we shouldn't accidentally return old data to unattended subscribers!
                            batch.flush();
                        }

                        // Runs even when no items were stored, so an empty or bodiless response
                        // still resets the staleness window.
                        notifyUpdated(NAME + "/" + channel);
                    }
                })
                .onErrorResumeNext(Observable.<List<EpgItem>>empty());
    }

    /**
     * The per-channel preference holds a JSON array of {date, timestamp, etag}. The new entry goes
     * first. Older entries are kept only if younger than seven days and for another date, so each
     * date has at most one entry. An unreadable stored value is replaced by the new entry alone.
     */
    private void putEtag(@NonNull String channel, @NonNull String date, @NonNull String etag) {
        String prefValue = PreferencesProvider.getEtagPrefs(getContext()).getString(channel, null);
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("date", date);
            object.put("timestamp", System.currentTimeMillis());
            object.put("etag", etag);
            jsonArray.put(object);
        } catch (JSONException e) {
            ServiceProvider.get(LoggingService.class).log(this, e);
        }
        if (prefValue != null) {
            try {
                JSONArray array = new JSONArray(prefValue);
                // 24 * 60 * 60 * 1000 * 7 = 604,800,000 ms, within int range.
                long cutoff = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 7;
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject etagObject = array.getJSONObject(i);
                    long jsonCutoff = etagObject.getLong("timestamp");
                    String jsonDate = etagObject.getString("date");
                    if (jsonCutoff > cutoff && !date.equals(jsonDate)) {
                        // only keep the etags that aren't too old and belong to other dates
                        jsonArray.put(etagObject);
                    }
                }
            } catch (JSONException e) {
                ServiceProvider.get(LoggingService.class).log(this, e);
            }
        }
        // apply() writes asynchronously. A read right after this call sees the in-memory value.
        PreferencesProvider.getEtagPrefs(getContext()).edit()
                .putString(channel, jsonArray.toString())
                .apply();
    }

    /**
     * Returns the stored etag for the date, or null when none exists or the stored value cannot be
     * parsed. The age of the entry is not checked here.
     */
    @Nullable
    private String getEtag(@NonNull String channel, @NonNull String date) {
        final String prefValue = PreferencesProvider.getEtagPrefs(getContext()).getString(channel, null);
        if (prefValue == null) return null;
        try {
            JSONArray array = new JSONArray(prefValue);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                String etagDate = object.getString("date");
                if (TextUtils.equals(etagDate, date)) {
                    return object.getString("etag");
                }
            }
        } catch (JSONException e) {
            ServiceProvider.get(LoggingService.class).log(this, e);
        }
        return null;
    }
}
