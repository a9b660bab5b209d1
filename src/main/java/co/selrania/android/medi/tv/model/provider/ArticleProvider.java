/*
 * Serves article lists for the TV screens as RxJava Observables. The constructor injects the
 * repository and article service through the application's object graph, and resets the article
 * update time when the data version changes. Callers pick a ListType, and the getCursor overloads
 * all funnel into the four-argument version, whose switch hands off to one private builder per
 * type. Each builder fills an ArticleRequest, asks ArticleService for a cursor Observable and
 * switches delivery to the main thread; get also maps that cursor into Article objects.
 */
package co.selrania.android.medi.tv.model.provider;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.article.ArticleRequest;
import co.selrania.android.medi.tv.model.article.ArticleService;
import co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.orm.query.filter.EqualsFilter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ArticleProvider extends AbstractDataProvider<Article> {

    public static final String PROGRAM_VTMNIEUWS = "3168";
    public static final String PROGRAM_HETWEER = "3170";
    public static final String PROGRAM_VTMNIEUWS_FALLBACK = "183513";
    public static final String PROGRAM_STADION = "88577";

    /**
     * Both fields are filled by the inject call in the constructor, so they are null until it
     * returns.
     */
    @Inject ArticleRepository mRepository;
    @Inject ArticleService mArticleService;

    /**
     * The Context's application must be a TvDaggerAppController, otherwise the cast throws
     * ClassCastException. Injection runs right after super, so the fields are set before the rest
     * of the constructor or any caller uses them.
     */
    public ArticleProvider(@NonNull Context context, int dataVersion, @NonNull String exclusiveName, @NonNull String latestProgramsName, @NonNull String popularProgramsName) {
        super(context);
        ((TvDaggerAppController)context.getApplicationContext()).getObjectGraph().inject(this);

        // a changed data version invalidates the cached articles
        if(context.getSharedPreferences("v4_articles", Context.MODE_PRIVATE).getInt("v", -1) != (dataVersion)) {
            // Resetting the latest update time of ARTICLES to 0 marks the cached list as outdated.
            // The stored value defaults to -1, so a first run with dataVersion 3, for example,
            // reads -1, sees a mismatch and resets.
            setLatestUpdate(ArticleFeedInteractor.ARTICLES, 0L);
        }
    }

    @NonNull
    public Observable<List<Article>> get(@ArticleProvider.ListType final int listType, final int pageSize)
    {
        // Observable.just("") only serves as a trigger: nothing runs until subscription, and
        // observeOn(io) moves the cursor lookup in flatMap onto the io scheduler.
        return Observable.just("")
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Cursor>>()
                {
                    @Override
                    public Observable<Cursor> call(String s)
                    {
                        return getCursor(listType, pageSize);
                    }
                })
                .map(new Func1<Cursor, List<Article>>()
                {
                    // The cursors from getCursor are already delivered on the main thread, so this
                    // conversion to Article objects receives its cursor there; the final observeOn
                    // keeps delivery to subscribers on the main thread.
                    @Override
                    public List<Article> call(Cursor cursor)
                    {
                        return mRepository.getObjectListFromCursor(cursor);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other getCursor overloads, this one queries the repository directly and
     * synchronously, returning a cursor over the rows whose _id equals articleId.
     */
    public Cursor getCursor(@NonNull String articleId)
    {
        return mRepository.select()
                .where(new EqualsFilter("_id", articleId))
                .cursor();

    }


    @NonNull
    public Observable<Cursor> getCursor(@ArticleProvider.ListType int listType, int pageSize)
    {
        // The (String) null cast makes this call pick the varargs overload, so extra arrives as
        // new String[]{null} rather than null. For PROGRAM_SF_LIST, that means
        // getProgramShortformsCursor gets programIds [null] and the extra != null checks pass.
        return getCursor(listType, pageSize, (String) null);
    }


    @NonNull
    public Observable<Cursor> getCursor(@ArticleProvider.ListType int listType, @Nullable String timestamp)
    {
        // Passes pageSize -1 and a null extra, so only list types that need no extra can succeed
        // here; the program, ids and person types fall through to the NoSuchMethodError.
        return getCursor(listType, -1, timestamp, null);
    }

    @NonNull
    public Observable<Cursor> getCursor(@ArticleProvider.ListType int listType, int pageSize, String... extra)
    {

        // extra is forwarded as the varargs array; timestamp is null, so no minimum timestamp is
        // applied.
        return getCursor(listType, pageSize, null, extra);
    }

    @NonNull
    public Observable<Cursor> getCursor(@ArticleProvider.ListType int listType, int pageSize, @Nullable String timestamp, String[] extra)
    {
        // Types that need extra ids break out of the switch when extra is null. Like any value
        // without a case, such as SFN_LIST, they end at the NoSuchMethodError below, which is an
        // Error, not an Exception, so catch (Exception) does not stop it.
        switch(listType)
        {
            case ListType.SF_MOSTWATCHED:
                return getMostwatchedCursor(pageSize);

            case ListType.SF_EXCLUSIVE:
                return getExclusiveCursor(pageSize);

            case ListType.SF_LATEST:
                return getLatestShortformCursor(pageSize, timestamp);

            case ListType.SF_LF_LATEST:
                return getLatestShortAndLongformsFromDatabaseCursor(pageSize);

            case ListType.SF_FAVORITE:
                return getFavoriteShortformsCursor(pageSize);

            case ListType.PROGRAM_SF_LIST:
                if(extra != null) {
                    return getProgramShortformsCursor(pageSize, false, extra);
                }
                break;

            case ListType.PROGRAM_SFN_LIST:
                if(extra != null) {
                    return getProgramShortformsCursor(pageSize, true, extra);
                }
                break;

            case ListType.LF_LATEST:
                return getLatestLongformCursor(pageSize, timestamp);

            case ListType.LF_FAVORITE:
                return getFavoriteLongformsCursor(pageSize);

            case ListType.PROGRAM_LF_LIST:
                if(extra != null) {
                    return getProgramLongformsCursor(pageSize, extra);
                }
                break;

            case ListType.PROGRAM_SF_LF_LIST:
                if(extra != null) {
                    return getProgramShortLongformsCursor(pageSize, timestamp, extra);
                }
                break;
            case ListType.PROGRAM_SF_LF_LIST_W_API:
                if(extra != null) {
                    return fetchModuleProgramShortLongformCursor(pageSize, timestamp, extra);
                }
                break;

            case ListType.PROGRAM_LF_SEASON_LIST:
                if(extra != null) {
                    // Needs at least two elements, the program id and a numeric season; fewer
                    // elements throw ArrayIndexOutOfBoundsException, and a non-numeric season
                    // throws NumberFormatException.
                    return getProgramSeasonLongformsCursor(pageSize, extra[0], extra[1]);
                }
                break;

            case ListType.IDS:
                if(extra != null) {
                    return getIdsCursor(extra);
                }
                break;

            case ListType.PERSON_SF_LF_LIST:
                if(extra != null){
                    return getPersonsCursor(extra, timestamp, pageSize);
                }
                break;

            case ListType.BOOKMARKED:
                return getBookmarkCursor(pageSize);

            case ListType.HISTORY:
                return getHistoryCursor(pageSize);
        }

        throw new NoSuchMethodError("Invalid list type. Param: "  + listType);
    }

    private Observable<Cursor> getPersonsCursor(String[] personIds, @Nullable String timestamp, int pageSize) {
        // Type ALL with personIds limits the articles to those persons; the timestamp follows the
        // same digits-only rule as the latest lists.
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.ALL;
        request.limit = pageSize;
        request.personIds = personIds;

        // Only a non-empty, all-digit timestamp sets minimumTimestamp, so "-5" or "12a" are
        // ignored and leave the request's default; for example "1500" becomes 1500L. An all-digit
        // string beyond the long range still throws NumberFormatException.
        if(!TextUtils.isEmpty(timestamp) && TextUtils.isDigitsOnly(timestamp)) {
            request.minimumTimestamp = Long.parseLong(timestamp);
        }

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getIdsCursor(@NonNull String[] ids)
    {

        // No limit is set, so the request's default limit applies to the id lookup.
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.ALL;
        request.ids = ids;

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getLatestShortAndLongformsFromDatabaseCursor(int pageSize)
    {
        ArticleRequest request = new ArticleRequest();
        // Type flags are combined with bitwise OR, so one request covers both short and long
        // forms.
        request.type = ArticleRequest.Type.SHORTFORM | ArticleRequest.Type.LONGFORM;
        request.limit = pageSize;

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getLatestShortformCursor(int pageSize, @Nullable String timestamp)
    {

        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.SHORTFORM;
        request.limit = pageSize;
        if(!TextUtils.isEmpty(timestamp) && TextUtils.isDigitsOnly(timestamp)) request.minimumTimestamp = Long.parseLong(timestamp);

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getFavoriteShortformsCursor(int pageSize)
    {
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.BOOKMARK | ArticleRequest.Type.SHORTFORM;
        request.limit = pageSize;

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getFavoriteLongformsCursor(int pageSize)
    {
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.BOOKMARK | ArticleRequest.Type.LONGFORM;
        request.limit = pageSize;

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getLatestLongformCursor(int pageSize, String timestamp)
    {
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.LONGFORM;
        request.limit = pageSize;
        if(!TextUtils.isEmpty(timestamp) && TextUtils.isDigitsOnly(timestamp)) request.minimumTimestamp = Long.parseLong(timestamp);

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getProgramShortformsCursor(int pageSize, boolean includeNews, @NonNull String... programIds)
    {

        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.SHORTFORM;

        // With includeNews, the NEWS value is added onto SHORTFORM, which is how PROGRAM_SFN_LIST
        // differs from PROGRAM_SF_LIST.
        if(includeNews)
        {
            request.type += ArticleRequest.Type.NEWS;
        }

        request.limit = pageSize;
        request.programIds = programIds;
        // This is the only builder that sets withApi; the others leave ArticleRequest's default.
        request.withApi = false;


        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getProgramSeasonLongformsCursor(int pageSize, String programId, String season)
    {

        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.LONGFORM;
        request.programIds = new String[]{programId};
        request.programSeason = Integer.parseInt(season);
        request.limit = pageSize;

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<Cursor> getProgramShortLongformsCursor(int pageSize, String timestamp, String... programIds)
    {
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.SHORTFORM | ArticleRequest.Type.LONGFORM;
        request.limit = pageSize;
        request.programIds = programIds;
        if(!TextUtils.isEmpty(timestamp) && TextUtils.isDigitsOnly(timestamp)) request.minimumTimestamp = Long.parseLong(timestamp);

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<Cursor> fetchModuleProgramShortLongformCursor(int pageSize, String timestamp, String... programIds) {
        // Builds the same request as getProgramShortLongformsCursor, including the timestamp rule;
        // withApi is not set here either.
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.SHORTFORM | ArticleRequest.Type.LONGFORM;
        request.limit = pageSize;
        request.programIds = programIds;
        if(!TextUtils.isEmpty(timestamp) && TextUtils.isDigitsOnly(timestamp)) request.minimumTimestamp = Long.parseLong(timestamp);

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getProgramLongformsCursor(int pageSize, String... programIds)
    {

        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.LONGFORM;
        request.limit = pageSize;
        request.programIds = programIds;

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getMostwatchedCursor(int pageSize)
    {
        ArticleRequest request = new ArticleRequest();
        // This and each builder below set one type value and the page size, and nothing else.
        request.type = ArticleRequest.Type.MOST_WATCHED;
        request.limit = pageSize;


        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getExclusiveCursor(int pageSize)
    {

        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.EXCLUSIVE;
        request.limit = pageSize;

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());

    }

    @NonNull
    private Observable<Cursor> getBookmarkCursor(int pageSize)
    {
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.BOOKMARK;
        request.limit = pageSize;

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<Cursor> getHistoryCursor(int pageSize)
    {
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.HISTORY;
        request.limit = pageSize;

        return mArticleService.getArticles(request).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * SOURCE retention means the annotation only guides lint checks of int arguments and is gone
     * at runtime. SFN_LIST is declared below but absent from this list and from the switch in
     * getCursor, so passing 11 throws.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ListType.SF_LATEST, ListType.SF_MOSTWATCHED, ListType.SF_EXCLUSIVE, ListType.LF_LATEST, ListType.SF_FAVORITE, ListType.PROGRAM_SF_LIST, ListType.LF_FAVORITE, ListType.PROGRAM_LF_LIST, ListType.BOOKMARKED, ListType.HISTORY, ListType.PROGRAM_SFN_LIST, ListType.PROGRAM_LF_SEASON_LIST, ListType.IDS, ListType.SF_LF_LATEST, ListType.PROGRAM_SF_LF_LIST, ListType.PROGRAM_SF_LF_LIST_W_API, ListType.PERSON_SF_LF_LIST})
    public @interface ListType
    {
        int SF_LATEST = 0;
        int SF_MOSTWATCHED = 1;
        int SF_EXCLUSIVE = 2;
        int LF_LATEST = 3;
        int SF_FAVORITE = 4;
        int PROGRAM_SF_LIST = 5;
        int LF_FAVORITE = 6;
        int PROGRAM_LF_LIST = 7;
        int BOOKMARKED = 8;
        int HISTORY = 9;
        int PROGRAM_SFN_LIST = 10;
        int SFN_LIST = 11;
        int PROGRAM_LF_SEASON_LIST = 12;
        int IDS = 13;
        int SF_LF_LATEST = 14;
        int PROGRAM_SF_LF_LIST = 15;
        int PROGRAM_SF_LF_LIST_W_API = 16;
        int PERSON_SF_LF_LIST = 17;
    }

}
