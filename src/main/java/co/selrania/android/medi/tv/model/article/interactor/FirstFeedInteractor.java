/*
 * Downloads the first article feed once for the programs currently known, stores the returned
 * articles tagged as short-form, and reports success through a shared Rx stream. syncFirstFeed
 * builds the chain only while no ARTICLES update time is recorded. The chain reads the first
 * program list from ProgramProvider, sends the sorted ids to ZenderappService, drops responses
 * without items, converts and batch-writes the articles through ArticleRepository, then emits
 * true. Callers that arrive while a chain is held get the same shared observable, and the last
 * step clears the field so a later call can build a new chain.
 */
package co.selrania.android.medi.tv.model.article.interactor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.medi.core.model.api.ApiResponse;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.api.pojo.ApiArticle;
import co.selrania.android.medi.tv.model.api.service.ZenderappService;
import co.selrania.android.medi.tv.model.core.BaseInteractor;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;
import co.selrania.android.orm.util.BatchJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Interacts with the firstfeed
 */
@SuppressWarnings({"TypeMayBeWeakened"})
public class FirstFeedInteractor extends BaseInteractor {

    // DAO
    @Inject
    ArticleRepository mRepository;
    @Inject
    ProgramProvider mProgramProvider;
    // API
    @Inject
    ZenderappService mZenderappService;
    // VARIABLES
    private Observable<Boolean> mSharedFirstfeedObservable;

    // The context must be the TvDaggerAppController, since it is cast to inject the three fields;
    // any other Context makes the cast throw.
    public FirstFeedInteractor(@NonNull Context context) {
        super(context);
        ((TvDaggerAppController) context).inject(this);
    }

    /**
     * Start syncing the firstfeed
     *
     * @return if the firstfeed was synchronized
     */
    public Observable<Boolean> syncFirstFeed() {
        // Check load date
        if (getLatestUpdate(ArticleFeedInteractor.ARTICLES, 0) != 0) {
            // Once an ARTICLES update time other than the default 0 is stored, callers get a
            // stream that completes without emitting anything.
            return Observable.empty();
        }
        if (mSharedFirstfeedObservable == null) {
            // first() takes only the first program list the provider emits, so later changes to
            // that list do not trigger another request.
            mSharedFirstfeedObservable = mProgramProvider.getActualPrograms().first()
                    .flatMap(new Func1<List<Program>, Observable<ApiResponse<ApiArticle>>>() {
                        @Override
                        public Observable<ApiResponse<ApiArticle>> call(List<Program> programs) {
                            List<String> programIds = new Vector<>();
                            for (Program program : programs) {
                                programIds.add(program.getId());
                            }
                            // Sorting makes the request independent of the provider's order: ids
                            // c, a, b are sent as "a,b,c".
                            Collections.sort(programIds);
                            return mZenderappService.getFirstfeed(TextUtils.join(",", programIds));
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // This only logs; doOnError passes the error on to subscribers.
                            ApiLogging.log(getContext(), e, "Firstfeed");
                        }
                    })
                    .filter(new Func1<ApiResponse<ApiArticle>, Boolean>() {
                        @Override
                        public Boolean call(ApiResponse<ApiArticle> result) {
                            // A response without items is dropped here, so the stream completes
                            // without emitting true.
                            return (result != null && result.response != null && result.response.items != null);
                        }
                    })
                    .map(new Func1<ApiResponse<ApiArticle>, List<Article>>() {
                        @Override
                        public List<Article> call(ApiResponse<ApiArticle> result) {
                            List<ApiArticle> results = result.response.items;
                            List<Article> articles = new ArrayList<>();
                            for (ApiArticle apiArticle : results) {
                                Article article = apiArticle.toArticle();
                                // Every stored article is tagged as short-form, whatever source
                                // toArticle set.
                                article.source = Article.ArticleSource.VTM_SHORTFORM;
                                articles.add(article);
                            }
                            return articles;
                        }
                    })
                    .doOnNext(new Action1<List<Article>>() {
                        @Override
                        public void call(@Nullable List<Article> publications) {
                            if (publications != null) {
                                // All converted articles go into one batch job, and flush writes
                                // them before the stream moves to the next step.
                                BatchJob<Article> mBatchJob = mRepository.createBatchJob(1, true);
                                mBatchJob.add(publications);
                                mBatchJob.flush();
                            }
                        }
                    })
                    .map(new Func1<List<Article>, Boolean>() {
                        @Override
                        public Boolean call(List<Article> loaderResult) {
                            // Clearing the field here, on success, lets the next syncFirstFeed
                            // call build a fresh chain instead of reusing this finished one.
                            mSharedFirstfeedObservable = null;
                            return true;
                        }
                    })
                    .share();
        }
        return mSharedFirstfeedObservable;
    }

}
