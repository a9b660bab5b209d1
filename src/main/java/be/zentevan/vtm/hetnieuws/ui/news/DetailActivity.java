/*
 * Full-screen pager of news articles, opened from a list, a push notification or a link. onCreate
 * takes its article list from TransitionHelper, or else from saved state or extras as
 * comma-separated ids. If that gives no articles, it fetches the first id from the news API and
 * appends the result. DetailPagerAdapter builds a DetailFragment per article. The postponed
 * shared-element transition resumes after the pager's first layout. On return, the starting and
 * current positions go back as a result. State survives recreation by saving the position and the
 * joined ids under the same keys the extras use.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.SharedElementCallback;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseActivity;
import be.zentevan.vtm.hetnieuws.components.core.TransitionHelper;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.analytics.VtmAnalyticsHelper;
import be.zentevan.vtm.hetnieuws.core.data.sync.pojo.ApiFeedResponse;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import co.selrania.android.core.data.ServerSettings;
import co.selrania.android.medi.tv.model.api.pojo.ApiArticle;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.orm.query.filter.InFilter;
import co.selrania.android.ui.widget.NoveViewPager;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class DetailActivity extends BaseActivity {

    public static final String STAGING_BASE_URL = "http://dev.news-app.example/";
    public static final String PRODUCTION_BASE_URL = "https://news-app.example/";

    public static final String BASE_URL = PRODUCTION_BASE_URL;

    /**
     * Key for the pager position, used both as an intent extra and as a saved-state key.
     */
    public static final String EXTRA_CURRENT_POS = "Current_ViewpagerPos";
    /**
     * Comma-separated article ids, as read in onCreate and written in onSaveInstanceState.
     */
    public static final String EXTRA_ITEMS = "NewsIds";
    public static final String EXTRA_FROM_PUSH = "Activity.From.Push";

    private DetailPagerAdapter mAdapter;

    @InjectView(R.id.news_detail_viewpager)
    @Optional
    NoveViewPager mViewPager;

    @InjectView(R.id.loader)
    @Optional
    ProgressBar mLoader;

    @Inject
    ArticleRepository mArticleRepository;

    /**
     * Position the pager opened at. It is compared with the current page when mapping shared
     * elements and is returned in the finishing result.
     */
    private int mStartingPosition = 0;
    private List<Article> mItems;
    /**
     * Starts true. When false, phones skip recreate on configuration changes.
     */
    private boolean mAllowActivityRecreation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must precede the repository query below, and view binding must follow
        // setContentView.
        ApplicationController.from(this).inject(this);
        setContentView(R.layout.news_detail_activity);
        ButterKnife.inject(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A list handed over by the opening screen takes precedence over saved state and extras.
        // It is taken once, so a later push or link, or a recreated activity, reads its own.
        mItems = TransitionHelper.getInstance().getItems();
        mStartingPosition = TransitionHelper.getInstance().getListIndex();
        TransitionHelper.getInstance().setListItems(null, 0);

        if(mItems == null){
            Bundle b = null;

            if (savedInstanceState != null) {
                b = savedInstanceState;
            } else if (getIntent().getExtras() != null) {
                b = getIntent().getExtras();
            }

            if (b != null) {
                mStartingPosition = b.getInt(EXTRA_CURRENT_POS, 0);
                String newsIdsString = b.getString(EXTRA_ITEMS, "");
                // The ids string is split on commas, so "12,34" becomes an InFilter on _id with
                // "12" and "34".
                mItems = mArticleRepository.select().where(new InFilter("_id", newsIdsString.split(","))).all();
            }
        }

        mAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Jumps to the starting page without a scroll animation.
        mViewPager.setCurrentItem(mStartingPosition, false);

        // On a phone in landscape the user cannot swipe between articles.
        if(getBoolean(R.bool.isPhone) && getBoolean(R.bool.isLandscape)){
            mViewPager.setPagingEnabled(false);
        }

        // Animate the shared element back to the origin values when the viewpager is rendered.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                supportStartPostponedEnterTransition();
                // The listener removes itself so the postponed transition is started only once, on
                // the first layout.
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Checking savedInstanceState keeps a recreated activity from counting the same push open
        // twice.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false)) {
            String newsIds = getIntent().getStringExtra(EXTRA_ITEMS);
            if (!TextUtils.isEmpty(newsIds)) {
                VtmAnalyticsHelper.get(this).trackEvent("push-notification", "open", newsIds, 0L);
            }
        }

        // Postponed until the pager has laid out, via the global layout listener above.
        supportPostponeEnterTransition();
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // If the user swiped away from the starting article, the shared elements are
                // replaced with those of the visible fragment, so the return animation targets
                // that article. An exception leaves the default mapping in place.
                if (mStartingPosition != mViewPager.getCurrentItem()) {
                    try {
                        Fragment selectedFragment = (Fragment) mAdapter.instantiateItem(null, mViewPager.getCurrentItem());
                        if (selectedFragment != null && selectedFragment instanceof DetailFragment) {
                            Map<String, View> map = ((DetailFragment) selectedFragment).getSharedElements();
                            sharedElements.clear();
                            sharedElements.putAll(map);
                            names.clear();
                            names.addAll(map.keySet());
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }
        });

        // A fallback for when no articles are known locally. Only the first id is fetched, so
        // "12,34" requests "12" and shows the loader meanwhile.
        if (mItems == null || mItems.isEmpty()) {
            final Bundle b = getIntent().getExtras();
            if (b != null && b.containsKey(EXTRA_ITEMS)) {
                String newsIdsString = b.getString(EXTRA_ITEMS).split(",")[0];

                RestAdapter feedAdapter = new RestAdapter.Builder().setEndpoint(ServerSettings.url(this, R.string.api_news_app)).build();
                FeedFetcher feedFetcher = feedAdapter.create(FeedFetcher.class);
                try {
                    mLoader.setVisibility(View.VISIBLE);
                    feedFetcher.getNewsArticle(newsIdsString, new retrofit.Callback<ApiFeedResponse>() {
                        @Override
                        public void success(ApiFeedResponse articles, Response response) {

                            // An empty or missing response, or a null mItems, closes the screen.
                            // Otherwise each article is stored in the repository, appended to
                            // mItems and shown.
                            if (articles == null || articles.getResponse() == null || articles.getResponse().getItems() == null || articles.getResponse().getItems().isEmpty() || mItems == null) {
                                finish();
                            } else {
                                for (ApiArticle ar : articles.getResponse().getItems()) {
                                    Article a = ar.toArticle();
                                    mArticleRepository.addOrUpdate(a);
                                    mItems.add(a);
                                }
                                mLoader.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // A failed request closes the screen, as does an exception thrown
                            // while starting it.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    finish();
                }
            }
        }
    }

    @Override
    public void finishAfterTransition() {
        Intent result = new Intent();
        // The calling screen gets the start and current positions, so it can realign its own
        // shared element.
        result.putExtra("extra_old_item_position", mStartingPosition);
        result.putExtra("extra_current_item_position", mViewPager.getCurrentItem());
        setResult(RESULT_OK, result);
        super.finishAfterTransition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved ids use the same comma format onCreate parses: articles with ids 12 and 34
        // give "12,34". No ids key is written while mItems is null.
        outState.putInt(EXTRA_CURRENT_POS, mViewPager.getCurrentItem());
        String newsIds = "";
        if (mItems != null) {
            for (Article a : mItems) {
                if (newsIds.length() > 0) {
                    newsIds += ",";
                }
                newsIds += a.getId();
            }
            outState.putString(EXTRA_ITEMS, newsIds);
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        // After the default finish, the first fragment whose user-visible hint is set and that is
        // a DetailFragment is asked to prepare. The loop stops after that one.
        super.supportFinishAfterTransition();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment selectedFragment : fragments) {
                if (selectedFragment != null && selectedFragment.getUserVisibleHint() && selectedFragment instanceof DetailFragment) {
                    ((DetailFragment) selectedFragment).prepareFinish();
                    return;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The visible fragment gets first chance at back. A false return, or any exception
            // such as a cast or lookup failure, falls through to the default back behavior.
            if (!((DetailFragment) mAdapter.instantiateItem(null, mViewPager.getCurrentItem())).handleOnBackPressed()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping these references and resetting the bound views lets the ref watcher check that
        // this activity is collected after destruction.
        mAdapter = null;
        mItems = null;
        ButterKnife.reset(this);

        // watch for memory leaks in this view.
        ApplicationController.getRefWatcher(this).watch(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recreate the activity when rotated.
        if (mAllowActivityRecreation || !getResources().getBoolean(R.bool.isPhone)) {
            recreate();
        }
    }

    private class DetailPagerAdapter extends FragmentStatePagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With no list yet the pager shows zero pages.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // The page index is found by matching the fragment's article id, so existing fragments
            // keep their place after notifyDataSetChanged. Other objects fall back to the default
            // of the base PagerAdapter.
            if (object instanceof DetailFragment) {
                String itemId = ((DetailFragment) object).getItemId();
                if (itemId != null) {
                    int n = mItems.size();
                    for (int i = 0; i < n; i++) {
                        if (TextUtils.equals(mItems.get(i).getId(), itemId)) {
                            return i;
                        }
                    }
                }
            }

            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int i) {
            // A new fragment is built for the article at that position.
            return DetailFragment.newInstance(mItems.get(i));
        }
    }

    /**
     * Retrofit interface for the news API. The request runs asynchronously and delivers its result
     * through the callback, with the ids sent as the query parameter and a fixed field selection.
     */
    public static interface FeedFetcher {

        /**
         * Get a newsArticle on id.
         *
         * @param id       The id of the article.
         * @param callback The callback receiving the result.
         */
        @GET("/feed/articles?format=json&fields=video,text,tags,image,properties,adzone,categories,html,freewheel,scribble_eventid")
        void getNewsArticle(@Query("ids") String id, retrofit.Callback<ApiFeedResponse> callback);
    }

    /**
     * Controls whether onConfigurationChanged recreates the activity on phones.
     */
    public void setAllowActivityRecreation(boolean allow) {
        mAllowActivityRecreation = allow;
    }
}
