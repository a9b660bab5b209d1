/*
 * Runs an article search for the current query and hands the resulting list to the base list
 * adapter as one section with a null title. setQuery stores the query and calls loadData, which
 * first cancels any running subscription so that only the newest query's results arrive. Results
 * are delivered on the main thread through parseData, and errors are only logged.
 */
package be.zentevan.vtm.hetnieuws.components.search;

import android.app.Activity;
import android.support.annotation.NonNull;

import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.core.data.NewsRequest;
import be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter;

import co.selrania.android.medi.tv.model.article.ArticleService;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Search results of the drawer screens' search view: the articles whose title, teaser or text
 * hold the query, as one untitled section. A new query replaces the running one.
 */
public class SearchAdapter extends BaseListAdapter {

    @Inject
    ArticleService mArticleService;

    private String mQuery;
    private Subscription mSubscription;

    public SearchAdapter(Activity activity) {
        super(activity);
        mDetailType = NavigationHelper.TYPE_SEARCH;
    }

    public void setQuery(String query) {
        mQuery = query;
        loadData();
    }

    @Override
    public void loadData() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // With no query yet, nothing is requested, and any earlier subscription has already been
        // cancelled above.
        if (mQuery == null) {
            return;
        }

        NewsRequest request = new NewsRequest();
        request.searchQuery = mQuery;

        mSubscription = mArticleService.getArticlesList(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Article>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ServiceProvider.get(CrashLoggingService.class).logException(e);
                    }

                    @Override
                    public void onNext(List<Article> articles) {
                        parseData(articles);
                    }
                });
    }

    @Override
    public void parseData(@NonNull Vector vector) {
        // This is the base class's Vector entry point; the cast holds because Vector implements
        // List, and its elements are taken to be Articles.
        parseData((List<Article>) vector);
    }

    private void parseData(@NonNull List<Article> articles) {
        // The new-item info starts as a fresh empty list for each result set.
        mNewItemInfos = new ArrayList<>();
        // There is one section, with a null title, and it holds the whole article list.
        setData(Collections.<String>singletonList(null), Collections.singletonList(articles));
    }
}
