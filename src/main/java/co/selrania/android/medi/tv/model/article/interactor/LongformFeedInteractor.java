/*
 * Loads longform episodes from LongformArticleService page by page and stores them as articles.
 * For each feed it tracks the newest change time and the last sync time through BaseInteractor's
 * update store. syncArticles covers all programs and syncProgramArticles covers a given id set;
 * both return false at once while the feed was synced within five minutes, and otherwise share one
 * running chain through a field that the chain's final step clears. syncLongform requests a page,
 * has storeResponse write it in one transaction, and recurses while pages come back full. After a
 * sync that saw items, longform articles whose publication end is past are deleted.
 */
package co.selrania.android.medi.tv.model.article.interactor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.api.pojo.ApiEpisode;
import co.selrania.android.medi.tv.model.api.pojo.ApiVodResponse;
import co.selrania.android.medi.tv.model.api.service.LongformArticleService;
import co.selrania.android.medi.tv.model.core.BaseInteractor;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.LowerThanFilter;
import co.selrania.android.utils.StringUtils;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressWarnings({"NonFinalFieldInImmutable"})
public class LongformFeedInteractor extends BaseInteractor {

    // This is the update-store key for the last full sync time; syncProgramArticles appends the
    // joined program ids to it for per-set keys.
    private static String LONGFORM = "Longform.Feed.All";
    // This key holds the newest changed time seen, in milliseconds, which the next sync sends as
    // its since value.
    private static String LONGFORM_LATEST_ITEM = "Longform.Feed.All.Latest.Item";
    // 1000 * 60 * 5 = 300000 ms, so a feed synced less than five minutes ago is not requested
    // again.
    private static long CACHE_MILLIS_ARTICLES = 1000 * 60 * 5;
    // API key used to load the articles
    private final String mApiKey;
    // Main brand key + domain
    private final String mMainBrandKey;
    private final String mMainBrandDomain;

    // VARIABLES
    private Observable<Boolean> mSharedLongformObservable;
    private Observable<Boolean> mSharedProgramLongformObservable;
    private String mSharedProgramIdsString;

    // DAO
    @Inject
    ArticleRepository mRepository;
    @Inject
    ProgramProvider mProgramProvider;
    @Inject
    BaseDatabaseManager mBaseDatabaseManager;

    // API
    @Inject
    LongformArticleService mLongformArticleService;

    // The context must be the TvDaggerAppController, since it is cast to inject the four fields
    // before the keys are stored.
    public LongformFeedInteractor(@NonNull Context context, @NonNull String mainBrandDomain, @NonNull String mainBrandKey, @NonNull String apiKey) {
        super(context);
        ((TvDaggerAppController) context).inject(this);

        mMainBrandDomain = mainBrandDomain;
        mMainBrandKey = mainBrandKey;
        mApiKey = apiKey;
    }

    /**
     * Start syncing articles
     *
     * @return if the articles were synchronized
     */
    public Observable<Boolean> syncArticles() {
        // Check load date
        if (isUpToDate(LONGFORM, CACHE_MILLIS_ARTICLES)) {
            // Emits false once and completes, so callers still receive a value when the feed is
            // fresh.
            return Observable.just(false);
        }
        if (mSharedLongformObservable == null) {
            long latestItem = getLatestUpdate(LONGFORM_LATEST_ITEM, 0);
            // A stored time such as 42000 is sent as "42000". With none stored, "-4 weeks" is
            // passed, and syncLongform turns any since starting with '-' into a null since
            // parameter.
            mSharedLongformObservable = syncLongform(null, latestItem > 0 ? String.valueOf(latestItem) : "-4 weeks", 100, 0).map(new Func1<BaseInteractor.ParseStatus, Boolean>() {

                // Emits true only when the newest change is later than the one stored before:
                // stored 42000 and newest 45000 give true, while equal values give false.
                @Override
                public Boolean call(ParseStatus status) {
                    // The times and the expiry delete only run when the pages held an item. An
                    // empty result leaves both keys unchanged, so the next call requests again.
                    if (status.latestItem > 0) {
                        // Update latest item
                        setLatestUpdate(LONGFORM_LATEST_ITEM, status.latestItem);
                        // Update timestamp
                        setLatestUpdate(LONGFORM, System.currentTimeMillis());
                        // Delete expired
                        mRepository.delete().where(
                                new AndFilter(
                                        new EqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_LONGFORM)),
                                        new LowerThanFilter("publicationEnd_timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                                )
                        ).run();
                    }
                    // Set shared to null
                    mSharedLongformObservable = null;
                    // Return if we have new articles
                    return status.latestItem > latestItem;
                }
            }).share();
        }
        return mSharedLongformObservable;
    }

    /**
     * Start syncing articles
     *
     * @return if the articles were synchronized
     */
    public Observable<Boolean> syncProgramArticles(@NonNull final String[] programIds) {
        // The joined ids serve both as the programId request parameter and as the suffix of the
        // per-set update keys.
        final String programIdsString = StringUtils.implode(programIds, ",", null, null);

        // Check load date
        if (isUpToDate(LONGFORM + programIdsString, CACHE_MILLIS_ARTICLES) || isUpToDate(LONGFORM, CACHE_MILLIS_ARTICLES)) {
            // The check also accepts a fresh full-feed time, so a recent syncArticles call
            // suppresses every per-set request.
            return Observable.just(false);
        }

        // One field serves every id set. A call with other ids made during a running sync starts a
        // new chain for its own ids.
        if (mSharedProgramLongformObservable == null || !programIdsString.equals(mSharedProgramIdsString)) {
            mSharedProgramIdsString = programIdsString;
            // The newest item time is read per id set, so each set pages from its own since value.
            long latestItem = getLatestUpdate(LONGFORM_LATEST_ITEM + programIdsString, 0);
            mSharedProgramLongformObservable = syncLongform(programIdsString, latestItem > 0 ? String.valueOf(latestItem) : "-4 weeks", 100, 0).map(new Func1<ParseStatus, Boolean>() {

                @Override
                public Boolean call(ParseStatus status) {
                    if (status.latestItem > 0) {
                        // Update latest item
                        setLatestUpdate(LONGFORM_LATEST_ITEM + programIdsString, status.latestItem);
                        // Update timestamp
                        setLatestUpdate(LONGFORM + programIdsString, System.currentTimeMillis());
                        // Delete expired
                        mRepository.delete().where(
                                new AndFilter(
                                        new EqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_LONGFORM)),
                                        new LowerThanFilter("publicationEnd_timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                                )
                        ).run();
                    }
                    // Set shared to null
                    if (programIdsString.equals(mSharedProgramIdsString)) {
                        // Only the chain for the ids held in mSharedProgramIdsString clears the
                        // field. A chain for an older id set that finishes later leaves a newer
                        // set's chain in place.
                        mSharedProgramLongformObservable = null;
                    }
                    // Return if we have new articles
                    return status.latestItem > latestItem;
                }
            }).share();
        }
        return mSharedProgramLongformObservable;
    }

    // The offset is pageIndex * pageSize, e.g. page 3 of 100 gives offset 300. Paging stops on a
    // short page or after page 20, so at most 21 pages (2100 items) are loaded. The item count of
    // the last page is passed on with the latest item over all pages.
    private Observable<ParseStatus> syncLongform(@Nullable final String programId, final String since, final int pageSize, final int pageIndex) {
        // The key goes out prefixed with "apikey=" and the second argument is always null. since
        // becomes a Long unless it starts with '-'.
        return storeResponse(mLongformArticleService.getAllArticles(
                "apikey=" + mApiKey,
                null,
                programId,
                since.startsWith("-") ? null : Long.valueOf(since),
                pageIndex * pageSize,
                pageSize)
        ).flatMap(new Func1<ParseStatus, Observable<ParseStatus>>() {
            @Override
            public Observable<ParseStatus> call(final ParseStatus status) {
                // A full page means more may follow. With pageSize 100, a page of 100 items at
                // pageIndex 5 fetches page 6, while 99 items or pageIndex 20 end the recursion.
                if (status.items >= pageSize && pageIndex < 20) {
                    return syncLongform(programId, since, pageSize, pageIndex + 1).map(new Func1<ParseStatus, ParseStatus>() {
                        @Override
                        public ParseStatus call(ParseStatus next) {
                            // For example, this page's 45000 and a later page's 43000 give 45000.
                            return new ParseStatus(next.items, Math.max(status.latestItem, next.latestItem));
                        }
                    });
                }
                return Observable.just(status);
            }
        });
    }

    private Observable<ParseStatus> storeResponse(@NonNull Observable<ApiVodResponse<ApiEpisode>> response) {
        // Results are handled on the io scheduler, so the database writes below run off the thread
        // the service emits on.
        return response.observeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Logs the failure and lets the error continue to subscribers.
                        ApiLogging.log(getContext(), throwable, "Longform/List");
                    }
                })
                .filter(new Func1<ApiVodResponse<ApiEpisode>, Boolean>() {
                    @Override
                    public Boolean call(ApiVodResponse<ApiEpisode> result) {
                        // A response without a video list is dropped, so that page emits no status
                        // and the paging chain completes without a value.
                        return (result != null && result.response != null && result.response.videos != null);
                    }
                })
                .map(new Func1<ApiVodResponse<ApiEpisode>, List<ApiEpisode>>() {
                    @Override
                    public List<ApiEpisode> call(ApiVodResponse<ApiEpisode> result) {
                        return result.response.videos;
                    }
                })
                .map(new Func1<List<ApiEpisode>, ParseStatus>() {
                    @Override
                    public ParseStatus call(List<ApiEpisode> videos) {
                        if (videos != null) {
                            // Every episode of a page is written in one transaction. If any step
                            // throws, setTransactionSuccessful is skipped and endTransaction in
                            // the finally block rolls back the whole page.
                            mBaseDatabaseManager.getDatabase().beginTransactionNonExclusive();
                            long latestChanged = 0;
                            try {
                            for (ApiEpisode video : videos) {
                                Article episode = video.toArticle();
                                // Matches the episode to a stored program by title or series id; a
                                // video without a program passes two nulls.
                                Program program = mProgramProvider.findByNameOrSeriesId(
                                        video.program != null ? video.program.title : null,
                                        video.program != null ? video.program.id : null
                                );
                                // Without a match, the episode keeps whatever program_id toArticle
                                // gave it.
                                if (program != null) {
                                    episode.program_id = program.getId();
                                }
                                mRepository.addOrReplace(episode);
                                // changed_timestamp is in seconds, latestChanged in milliseconds
                                if (episode.changed_timestamp * 1000L > latestChanged) {
                                    // For example, changed_timestamp 45 becomes 45000 and replaces
                                    // a smaller running maximum.
                                    latestChanged = episode.changed_timestamp * 1000L;
                                }
                            }
                            mBaseDatabaseManager.getDatabase().setTransactionSuccessful();
                            } finally {
                            mBaseDatabaseManager.getDatabase().endTransaction();
                            }
                            // items is the page's size, which syncLongform compares with pageSize
                            // to decide whether to fetch the next page.
                            return new ParseStatus(videos.size(), latestChanged);
                        }
                        // -1 fails both the latestItem > 0 check and the full-page check, so it
                        // stops paging and updates nothing.
                        return new ParseStatus(-1, -1);
                    }
                });
    }

}
