/*
 * Serves article data as RxJava streams that first return what the local database holds and then
 * return fresh database results after remote syncs. getArticles is the core: it emits one cursor
 * from ArticleRepository, then runs the sync jobs that getApiObservable picks from the request's
 * type bits and ids. It re-queries the database each time a sync reports success. getArticlesList
 * and getSingleArticle map those cursors to entities. Two flags, changed through setters, can
 * switch off the first-feed sync and the program sync that precedes the longform sync.
 */
package co.selrania.android.medi.tv.model.article;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor;
import co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor;
import co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;
import co.selrania.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ArticleService {

    @Inject ArticleFeedInteractor mArticleFeedInteractor;
    @Inject LongformFeedInteractor mLongformFeedInteractor;
    @Inject FirstFeedInteractor mFirstFeedInteractor;
    @Inject ArticleRepository mArticleRepository;
    @Inject ProgramProvider mProgramProvider;

    private Context mContext;

    private boolean mIsFirstFeedSyncAllowed = true;

    private boolean mProgramSyncAllowed = true;

    public ArticleService(@NonNull Context context) {
        mContext = context;
        ((TvDaggerAppController) mContext.getApplicationContext()).inject(this);
    }

    public Context getContext() {
        return mContext;
    }

    public Observable<List<Article>> getArticlesList(@NonNull final ArticleRequest request) {
        return getArticles(request).map(new Func1<Cursor, List<Article>>() {
            @Override
            public List<Article> call(Cursor cursor) {
                return mArticleRepository.getObjectListFromCursor(cursor);
            }
        });
    }

    public Observable<Article> getSingleArticle(@NonNull final ArticleRequest request) {
        // This sets the limit on the caller's own request object, so the change remains after the
        // call.
        request.limit = 1;
        return getArticles(request).map(new Func1<Cursor, Article>() {
            @Override
            public Article call(Cursor cursor) {
                return mArticleRepository.getObjectFromCursor(cursor);
            }
        });
    }

    public Observable<Cursor> getArticles(@NonNull final ArticleRequest request) {
        // The empty string only seeds the chain: observeOn moves the flatMap onto the IO
        // scheduler, so the database reads and the building of the sync observables happen there.
        return Observable.just("").observeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Cursor>>() {
            @Override
            public Observable<Cursor> call(String s) {
                // concat emits the current database cursor first, then one new cursor for each
                // sync result that is true; when withApi is false the sync stream is just(false),
                // so the caller gets only the first cursor.
                return Observable
                        .concat(
                                Observable.just(getDbItems(request)),
                                getApiObservable(request).filter(new Func1<Boolean, Boolean>() {
                                    @Override
                                    public Boolean call(Boolean isSynced) {
                                        return isSynced;
                                    }
                                }).map(new Func1<Boolean, Cursor>() {
                                    @Override
                                    public Cursor call(Boolean isSynced) {
                                        // Each true result re-reads the database, so a request
                                        // whose three syncs all succeed yields four cursors in
                                        // total.
                                        return getDbItems(request);
                                    }
                                })
                        );
            }
        });
    }

    @NonNull
    private Cursor getDbItems(@NonNull ArticleRequest request) {
        // MOST_WATCHED is tested as a bit, so it applies even when combined with other types.
        if ((request.type & ArticleRequest.Type.MOST_WATCHED) != 0) {
            // Most watched articles are read as shortforms, using the stored id order
            ArticleRequest dbRequest = new ArticleRequest(request.toQueryParameters());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The preference is split on commas into ids; for example "12,7,30" becomes ids
            // {"12","7","30"}.
            String orderString = preferences.getString("mworder-list", "");
            String[] temp = orderString.split(",");

            // An empty preference splits to one empty string. An empty preference falls back to
            // a shortform query with limit 0.
            if (!orderString.isEmpty()) {
                dbRequest.type = ArticleRequest.Type.SHORTFORM;
                dbRequest.ids = temp;
            } else {
                dbRequest.type = ArticleRequest.Type.SHORTFORM;
                dbRequest.limit = 0;
            }
            request = dbRequest;
        }

        // Most-watched requests reach the repository as the rebuilt shortform request; all other
        // requests pass through unchanged.
        return mArticleRepository.getItems(request);

    }

    private Observable<Boolean> getApiObservable(@NonNull final ArticleRequest request) {
        if (!request.withApi) {
            return Observable.just(false);
        }

        List<Observable<Boolean>> observableList = new ArrayList<>();

        // With the default type 7, this adds the first-feed sync if allowed, then the article
        // feed, news and longform syncs, in that order.
        if ((request.type & ArticleRequest.Type.SHORTFORM) != 0) {
            if (mIsFirstFeedSyncAllowed) {
                observableList.add(mFirstFeedInteractor.syncFirstFeed());
            }
            
            // A non-null programIds limits the shortform sync to those programs in place of the
            // general article sync.
            if (request.programIds != null) {
                observableList.add(mArticleFeedInteractor.syncProgramArticles(StringUtils.implode(request.programIds, ",", null, null)));
            } else {
                observableList.add(mArticleFeedInteractor.syncArticles());
            }
        }
        
        if ((request.type & ArticleRequest.Type.EXCLUSIVE) != 0) {
            observableList.add(mArticleFeedInteractor.syncExclusive());
        }

        if ((request.type & ArticleRequest.Type.MOST_WATCHED) != 0) {
            observableList.add(mArticleFeedInteractor.syncMostWatched());
        }

        if ((request.type & ArticleRequest.Type.NEWS) != 0) {
            observableList.add(mArticleFeedInteractor.syncNews());
        }

        if ((request.type & ArticleRequest.Type.LONGFORM) != 0) {
            // The program list is ignored; it only makes the longform article sync start after
            // getActualPrograms emits, once for each emitted list.
            Observable<Boolean> longformSyncObservable = mProgramSyncAllowed ?
                    // Sync the programs first and only then the articles
                    mProgramProvider.getActualPrograms()
                            .flatMap(new Func1<List<Program>, Observable<Boolean>>() {
                                @Override
                                public Observable<Boolean> call(List<Program> programs) {
                                    return mLongformFeedInteractor.syncArticles();
                                }
                            }) :
                    // Don't sync the programs -> sync the articles
                    mLongformFeedInteractor.syncArticles();

            observableList.add(longformSyncObservable);
        }

        // An empty ids array adds no sync.
        if (request.ids != null && request.ids.length > 0) {
            observableList.add(mArticleFeedInteractor.syncArticlesByIds(StringUtils.implode(request.ids, ",", null, null)));
        }
        // merge runs the chosen syncs together and passes their results on as they arrive; an
        // empty list, with no matching type bit and no ids, completes without emitting, which
        // leaves only the first cursor.
        return Observable.merge(observableList);

    }

    /**
     * The flag is read when getApiObservable builds its list, so a change affects only sync lists
     * built after it.
     */
    public void setFirstFeedSyncAllowed(boolean allowed) {
        mIsFirstFeedSyncAllowed = allowed;
    }

    /**
     * The flag is read when the longform sync is chosen, so a change affects only requests whose
     * sync list is built after it.
     */
    public void setProgramSyncAllowed(boolean allowed) {
        mProgramSyncAllowed = allowed;
    }
}
