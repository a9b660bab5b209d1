/*
 * Serves electronic programme guide items for TV channels and keeps a local database copy in step
 * with a remote EPG service. Public schedule methods build RxJava streams that combine database
 * reads through EpgV3Repository with getObservableFromApi, which fetches one day for a set of
 * channels and stores it; results are delivered on the Android main thread. getObservableFromApi
 * stores an ETag in preferences for each channel set and date. It also calls notifyUpdated with an
 * 'EpgV3/<channel>' key, which getMiniSchedule checks through isOutdated to decide whether to go
 * to the network. The @Inject fields are filled at the end of the constructor, so every method can
 * use them after construction.
 */
package co.selrania.android.medi.tv.epg.v3;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.core.model.provider.PreferencesProvider;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.api.service.EpgService;
import co.selrania.android.medi.tv.model.database.entity.Channel;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.HigherThanFilter;
import co.selrania.android.orm.query.filter.LowerThanFilter;
import co.selrania.android.orm.util.BatchJob;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.utils.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EpgV3Provider extends AbstractDataProvider<EpgV3Item> {

    /**
     * The minischedule reads only the database while the last update of its channel is newer than
     * this one-hour window.
     */
    private static long CACHE_MILLIS_EPG = TimeUnit.HOURS.toMillis(1);
    /**
     * Used as the tag for API error logging and as the prefix of the per-channel update keys,
     * 'EpgV3/' followed by the channel id.
     */
    private static String NAME = "EpgV3";

    /**
     * CACHED reads only the database; NETWORK fetches and stores, then emits one empty list; ALL
     * emits the database rows and then the rows re-read after the fetch.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {FetchType.CACHED, FetchType.NETWORK, FetchType.ALL})
    public @interface FetchType {
        int CACHED = 0;
        int NETWORK = 1;
        int ALL = 2;
    }

    @Inject
    EpgV3Repository mEpgRepository;
    @Inject
    ProgramProvider mProgramProvider;
    @Inject
    ChannelRepository mChannelRepository;
    @Inject
    EpgService mEpgService;

    /**
     * Supplies the channel list; getChannels hands it the injected ChannelRepository.
     */
    private ChannelProvider mChannelProvider;
    /**
     * Sent to the EPG service as the string 'apikey=' followed by this value.
     */
    private final String mApiKey;
    /**
     * The channel id whose items parse links to a Program through ProgramProvider.
     */
    private final String mMainBrandKey;

    public EpgV3Provider(@NonNull Context pContext, @NonNull ChannelProvider pChannelProvider, @NonNull String pApiKey, @NonNull String pMainBrandKey) {
        super(pContext);
        mChannelProvider = pChannelProvider;
        mApiKey = pApiKey;
        mMainBrandKey = pMainBrandKey;
        ((TvDaggerAppController) pContext.getApplicationContext()).getObjectGraph().inject(this);
    }

    public List<Channel> getChannels() {
        return mChannelProvider.getChannels(mChannelRepository);
    }

    @NonNull
    public Observable<List<EpgV3Item>> getSchedule(@NonNull final List<String> pChannel, final long pMillis, @FetchType int pFetchType) {
        // The day is formatted in the device's default time zone, unlike getMiniSchedule, which
        // formats in CET.
        return getSchedule(pChannel, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(pMillis)), pFetchType);
    }

    @NonNull
    public Observable<List<EpgV3Item>> getSchedule(@NonNull final List<String> pChannel, @NonNull final String pDate, @FetchType int pFetchType) {
        // CACHED sets only returnCached, NETWORK sets only awaitBoth, and ALL sets both. Any other
        // value sets neither, so the concat below completes without emitting anything.
        final boolean returnCached = pFetchType == FetchType.ALL || pFetchType == FetchType.CACHED;
        final boolean awaitBoth = pFetchType == FetchType.ALL || pFetchType == FetchType.NETWORK;

        // Reads once on the io scheduler. This branch has no error handler, so a database failure
        // reaches the subscriber as an error.
        Observable<List<EpgV3Item>> programs = !returnCached ? Observable.<List<EpgV3Item>>empty() :
                Observable.just(pDate)
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<List<EpgV3Item>>>() {
                            @Override
                            public Observable<List<EpgV3Item>> call(String pDate) {
                                return asObservable(getFromDatabase(pDate, pChannel));
                            }
                        });
        Observable<List<EpgV3Item>> programsApi = !awaitBoth ? Observable.<List<EpgV3Item>>empty() :
                Observable.just(pChannel)
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<List<String>, Observable<List<EpgV3Item>>>() {
                            @Override
                            public Observable<List<EpgV3Item>> call(final List<String> pChannel) {
                                return getObservableFromApi(pDate, pChannel)
                                        .map(new Func1<List<EpgV3Item>, List<EpgV3Item>>() {
                                            @Override
                                            public List<EpgV3Item> call(List<EpgV3Item> pEpgV3Items) {
                                                // The fetched items themselves are discarded. With
                                                // ALL, the database is re-read after the store, so
                                                // the second emission includes the new rows. With
                                                // NETWORK this returns null, which the merge step
                                                // drops.
                                                return !returnCached ? null : getFromDatabase(pDate, pChannel);
                                            }
                                        });
                            }
                        })
                        .toList()
                        .map(new Func1<List<List<EpgV3Item>>, List<EpgV3Item>>() {
                            // toList waits for the API branch to complete. getObservableFromApi
                            // turns failures into an empty stream, so a failed fetch still
                            // produces one empty list here.
                            @Override
                            public List<EpgV3Item> call(List<List<EpgV3Item>> pListList) {
                                List<EpgV3Item> result = new Vector<>();
                                if (pListList == null) {
                                    return result;
                                }
                                for (List<EpgV3Item> item : pListList) {
                                    if (item != null) {
                                        result.addAll(item);
                                    }
                                }
                                // Sorted with EpgV3Item's own ordering after the collected lists
                                // are merged.
                                Collections.sort(result);
                                return result;
                            }
                        })
                        .onErrorResumeNext(Observable.<List<EpgV3Item>>empty());

        // concat subscribes to the API branch only after the database branch completes, so with
        // ALL the cached rows arrive first and the refreshed rows second.
        return Observable.concat(programs, programsApi)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public Observable<List<EpgV3Item>> syncSchedule(@NonNull List<String> pChannels, long pMillis) {
        // Uses the same default-time-zone formatting as getSchedule(long).
        return syncSchedule(pChannels, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(pMillis)));
    }

    @NonNull
    public Observable<List<EpgV3Item>> syncSchedule(@NonNull final List<String> pChannels, @NonNull final String pDate) {
        // flatMap merges one request per channel. Each emitted response becomes a null element, so
        // the final list holds only nulls and works as a completion signal. A channel whose
        // request fails adds nothing.
        return Observable.from(pChannels)
                .flatMap(new Func1<String, Observable<EpgV3Item>>() {
                    @Override
                    public Observable<EpgV3Item> call(String pId) {
                        return getObservableFromApi(pDate, Collections.singletonList(pId))
                                .map(new Func1<List<EpgV3Item>, EpgV3Item>() {
                                    @Override
                                    public EpgV3Item call(List<EpgV3Item> pEpgV3Items) {
                                        return null;
                                    }
                                });
                    }
                })
                .toList()
                .onErrorResumeNext(Observable.<List<EpgV3Item>>empty())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public Observable<List<EpgV3Item>> getMiniSchedule(@NonNull final String pChannel, final long pMillis) {
        // The day string is taken in CET for the given instant, while the same millis also start
        // the 24-hour database window.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("CET"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        calendar.setTimeInMillis(pMillis);
        String date = dateFormat.format(calendar.getTime());

        return getMiniSchedule(pChannel, date, pMillis);
    }

    @NonNull
    public Observable<List<EpgV3Item>> getMiniSchedule(@NonNull final String pChannel) {
        // With no date, the three-argument overload fills in today's CET date and the current
        // time, so the pStart <= 0 branch of getMinischeduleFromDatabase is not reached from this
        // overload.
        return getMiniSchedule(pChannel, null, -1);
    }

    @NonNull
    public Observable<List<EpgV3Item>> getMiniSchedule(@NonNull final String pChannel, @Nullable String pDate, long pMillis) {
        if (pDate == null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("CET"));
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));
            Date date = calendar.getTime();

            pDate = dateFormat.format(date);
            pMillis = date.getTime();
        }

        final String date = pDate;
        final long timestamp = pMillis;

        // Database rows for 24 hours from the timestamp. Returned alone while the cache is fresh,
        // and as the first emission otherwise.
        Observable<List<EpgV3Item>> epgFromDatabase = newIoObservable(new ObservableFactory<List<EpgV3Item>>() {
            @Override
            public Observable<List<EpgV3Item>> create() {
                return asObservable(getMinischeduleFromDatabase(timestamp, pChannel));
            }
        });

        // The key must match the one built in getObservableFromApi's notifyUpdated loop, otherwise
        // this check never sees a fetch for the channel.
        if (!isOutdated(NAME + "/" + pChannel, CACHE_MILLIS_EPG)) {
            return epgFromDatabase.observeOn(AndroidSchedulers.mainThread());
        }

        // The API result is ignored and the database is re-read with the same window after the
        // store. A failed fetch emits nothing, so subscribers then see only the first list.
        Observable<List<EpgV3Item>> epgFromApi = getObservableFromApi(date, Collections.singletonList(pChannel))
                .map(new Func1<List<EpgV3Item>, List<EpgV3Item>>() {
                    @Override
                    public List<EpgV3Item> call(List<EpgV3Item> pEpgV3Items) {
                        return getMinischeduleFromDatabase(timestamp, pChannel);
                    }
                });

        return Observable.concat(epgFromDatabase, epgFromApi).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private List<EpgV3Item> getMinischeduleFromDatabase(long pStart, @NonNull String pChannel) {
        ServiceProvider.get(LoggingService.class).log(this, "Loading epg from database");
        final long lStart;
        // A non-positive start picks 06:00 local time of the current broadcast day; subtracting
        // six hours first sends times before 06:00 back to the previous day. For example, 03:00
        // becomes 21:00 the day before and then 06:00 that day, while 10:00 becomes 04:00 and then
        // 06:00 the same day.
        if (pStart <= 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, -6);
            calendar.set(Calendar.HOUR_OF_DAY, 6);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            lStart = calendar.getTimeInMillis();
        } else {
            lStart = pStart;
        }
        // The window is 86,400,000 ms from lStart, so a start of 14:30 covers items starting up to
        // 14:30 the next day.
        final long lStop = lStart + 24 * 60 * 60 * 1000;

        // The -1 and +1 make both ends inclusive for whole-millisecond values, unlike
        // EpgV3Repository.getFilter(long, long), whose end is exclusive.
        return mEpgRepository.select()
                .where(
                        new AndFilter(
                                new EqualsFilter("channel", pChannel),
                                new AndFilter(
                                        new HigherThanFilter("start_millis", String.valueOf(lStart - 1)),
                                        new LowerThanFilter("start_millis", String.valueOf(lStop + 1))
                                )
                        )
                )
                .orderBy(OrderBy.create("start_millis", Order.ASC))
                .all();
    }

    @NonNull
    private List<EpgV3Item> getFromDatabase(@NonNull String pDate, @NonNull List<String> pChannel) {
        ServiceProvider.get(LoggingService.class).log(this, "Loading epg from database");
        // Uses the same repository filter as deleteItems, so reads cover exactly the rows a fetch
        // replaces. Rows come ordered by start, then by channel.
        return mEpgRepository.select()
                .where(mEpgRepository.getFilter(pDate, pChannel))
                .orderBy(OrderBy.create("start_millis", Order.ASC), OrderBy.create("channel", Order.ASC))
                .all();
    }

    @NonNull
    private List<EpgV3Item> getFromDatabase(@NonNull String pDate, @NonNull String... pChannels) {
        return getFromDatabase(pDate, Arrays.asList(pChannels));
    }

    @NonNull
    private Observable<List<EpgV3Item>> getObservableFromApi(@NonNull final String pDate, @NonNull final List<String> pChannels) {
        // Copying and sorting make the ETag key independent of caller order: ['b','a'] and
        // ['a','b'] both use the key 'a,b/<date>'. The caller's list is left untouched.
        final List<String> channels = new ArrayList<>(pChannels);
        Collections.sort(channels);
        String[] channelArray = channels.toArray(new String[channels.size()]);
        // Null when no ETag is stored yet for this channel set and date.
        final String etag = getEtag(channels, pDate);
        return mEpgService.getEpgV3("apikey=" + mApiKey, etag, pDate, channelArray)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable pThrowable) {
                        ApiLogging.log(getContext(), pThrowable, NAME);
                    }
                })
                .map(new Func1<Response<EpgV3ApiResponse>, EpgV3ApiResponse>() {
                    @Override
                    public EpgV3ApiResponse call(Response<EpgV3ApiResponse> pResponse) {
                        String responseEtag = pResponse.headers().get("ETag");
                        // A 304 and an unchanged ETag both map to null, so the next step also
                        // yields null and nothing is stored. The etag null check stops a first
                        // request whose response has no ETag header from counting as unchanged.
                        if (pResponse.code() == 304 || (etag != null && TextUtils.equals(etag, responseEtag))) {
                            return null;
                        }
                        // Only a changed response records its ETag, under the same key that
                        // getEtag reads.
                        putEtag(channels, pDate, responseEtag);
                        return pResponse.body();
                    }
                })
                .map(new Func1<EpgV3ApiResponse, List<EpgV3Item>>() {
                    @Override
                    public List<EpgV3Item> call(@Nullable EpgV3ApiResponse pApiResponse) {
                        // Null here means either no change or no data; an empty channel map is
                        // treated the same as a missing one.
                        if (pApiResponse == null || pApiResponse.response == null || pApiResponse.response.channels == null || pApiResponse.response.channels.isEmpty()) {
                            return null;
                        }
                        // Items from all channels are flattened into one list, skipping empty
                        // channel entries and null api items. If every entry is empty, the list is
                        // empty rather than null, so the store step below still clears that day's
                        // rows.
                        List<EpgV3Item> result = new Vector<>();
                        for (Map.Entry<String, List<EpgV3ApiItem>> entry : pApiResponse.response.channels.entrySet()) {
                            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                                continue;
                            }
                            for (EpgV3ApiItem apiItem : entry.getValue()) {
                                EpgV3Item item = parse(apiItem);
                                if (item != null) {
                                    result.add(item);
                                }
                            }
                        }
                        return result;
                    }
                })
                .doOnNext(new Action1<List<EpgV3Item>>() {
                    @Override
                    public void call(@Nullable List<EpgV3Item> pEpgV3Items) {
                        if (pEpgV3Items != null) {
                            // The delete uses the same day and channel filter that getFromDatabase
                            // reads, and it runs before flush, so the stored rows for that day and
                            // these channels are cleared before the batch is flushed.
                            BatchJob<EpgV3Item> batchJob = mEpgRepository.createBatchJob(1, pEpgV3Items.size(), true);
                            batchJob.add(pEpgV3Items);
                            mEpgRepository.deleteItems(pDate, channels);
                            batchJob.flush();
                        }
                        // This also runs for a 304, so an unchanged schedule restarts the cache
                        // window for each channel.
                        for (String channel : channels) {
                            notifyUpdated(NAME + "/" + channel);
                        }
                    }
                })
                .onErrorResumeNext(Observable.<List<EpgV3Item>>empty());
    }

    /**
     * Converts one api item and links it to a Program only when it belongs to the main brand
     * channel. The lookup uses the trimmed episode title, or the item id when there is no title,
     * plus the api program id if present. With no match, program_feed_id keeps the value toEpgItem
     * gave it.
     */
    @Nullable
    private EpgV3Item parse(@Nullable EpgV3ApiItem pApiItem) {
        if (pApiItem == null) {
            return null;
        }
        EpgV3Item epgV3Item = pApiItem.toEpgItem();
        if (TextUtils.equals(pApiItem.channel, mMainBrandKey)) {
            String programName = epgV3Item.episode_title == null ? epgV3Item.id : epgV3Item.episode_title.trim();
            Program program = mProgramProvider.findByNameOrSeriesId(programName, pApiItem.program != null ? pApiItem.program.id : null);
            if (program != null) {
                epgV3Item.program_feed_id = program.getId();
            }
        }
        return epgV3Item;
    }

    /**
     * The key is the comma-joined channel ids, a slash and the date. getEtag builds it the same
     * way, so the two must change together.
     */
    private void putEtag(@NonNull List<String> pChannels, @NonNull String pDate, @NonNull String pEtag) {
        String channels = StringUtils.implode(pChannels, ",", null, null);
        PreferencesProvider.getEpgV3EtagPrefs(getContext()).edit().putString(channels + "/" + pDate, pEtag).apply();
    }

    @Nullable
    private String getEtag(@NonNull List<String> pChannels, @NonNull String pDate) {
        String channels = StringUtils.implode(pChannels, ",", null, null);
        return PreferencesProvider.getEpgV3EtagPrefs(getContext()).getString(channels + "/" + pDate, null);
    }

    /**
     * Decides which channels getChannels returns; it receives the injected ChannelRepository to
     * query them.
     */
    public interface ChannelProvider {
        List<Channel> getChannels(@NonNull ChannelRepository pChannelRepository);
    }

}
