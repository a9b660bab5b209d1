/*
 * Shows articles through a TodayAdapter in a vertical RecyclerView. It reloads them on each resume
 * and on each FeedSyncCompletedEvent from the Otto bus, which it receives only between onResume
 * and onPause. On phones it sums the scroll distance into mScrollOffset and darkens the
 * NewsActivity toolbar from transparent towards black as the list scrolls. The offset is kept in
 * the saved instance state so the tint survives recreation. The adapter is recycled when it is
 * replaced and when the fragment is destroyed.
 */
package be.zentevan.vtm.hetnieuws.ui.news.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseFragment;
import be.zentevan.vtm.hetnieuws.core.BusProvider;
import be.zentevan.vtm.hetnieuws.core.analytics.VtmAnalyticsHelper;
import be.zentevan.vtm.hetnieuws.core.data.event.FeedSyncCompletedEvent;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;
import be.zentevan.vtm.hetnieuws.ui.news.util.TodayAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import co.selrania.android.medi.tv.model.database.entity.Article;

import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

/**
 * Fragment that shows today's news
 */
public class TodayFragment extends BaseFragment {
    @InjectView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @InjectView(R.id.news_toolbar_bg)
    @Optional
    View mToolbarBg;

    private TodayAdapter mAdapter;

    private int mScrollOffset = 0;
    /**
     * Set from a dimension only when the layout has the toolbar background view; otherwise it
     * stays 0.
     */
    private int mTodayHeaderHeight;

    /*
     * Lifecycle
     */

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_fragment, container, false);
        ButterKnife.inject(this, v);

        if (mToolbarBg != null) {
            mToolbarBg.setVisibility(View.GONE);
            mTodayHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.today_header_height);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // mAdapter outlives the view when only the view is rebuilt, so the old adapter is recycled
        // before a new one replaces it.
        if (mAdapter != null)
            mAdapter.recycle(); // recycle previous adapter before creating a new one

        if(savedInstanceState != null)
            mScrollOffset = savedInstanceState.getInt("mScrollOffset", 0);

        mAdapter = new TodayAdapter(getActivity());
        mAdapter.setShowFirstItemWide(true);
        mRecyclerView.setAdapter(mAdapter);

        if (getResources().getBoolean(R.bool.isPhone)) {
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    mScrollOffset += dy;
                    // Clamped at 0 so that scrolling back past the top cannot push the offset
                    // negative.
                    mScrollOffset = Math.max(mScrollOffset, 0);
                    updateToolbarTransparancy();
                }
            });
        }

        return v;
    }

    public void updateToolbarTransparancy() {
        FragmentActivity act = getActivity();
        if (act != null && act instanceof NewsActivity) {
            NewsActivity activity = (NewsActivity) act;
            // Fraction of the distance from the top to the header height minus the toolbar height,
            // clamped to 0..1. With a 300 px header, a 100 px toolbar and a 50 px offset it is
            // 0.25, giving alpha (int) 63.75 = 63.
            float percentageTransparancy = Math.min(1f, Math.max(0f, mScrollOffset / ((float)mTodayHeaderHeight - activity.getToolbar().getHeight())));
            // While the activity is searching, the toolbar colour is left unchanged.
            if (!activity.isSearching()) {
                activity.getToolbar().setBackgroundColor(Color.argb((int) (255f * (percentageTransparancy)), 0, 0, 0));
            }
        }
    }

    @Subscribe
    public void onFeedSyncCompleted(FeedSyncCompletedEvent ev) {
        // Delivered only while registered, from onResume on, by which time onCreateView has
        // created mAdapter.
        mAdapter.loadData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Analytics
        VtmAnalyticsHelper.get(getActivity()).onStart("vandaag");
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getInstance().register(this);

        if (mAdapter != null) {
            mAdapter.loadData();
        }

        if (getResources().getBoolean(R.bool.isPhone)) {
            updateToolbarTransparancy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.recycle();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mScrollOffset", mScrollOffset);
    }

    /*
     * Methods
     */

    public List<Article> getNewsList() {
        return mAdapter.getListItems();
    }

    /**
     * Returns null until the RecyclerView, its layout manager and the adapter exist, so callers
     * must handle null.
     */
    public Map<String, View> getElements(int position) {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            // Recyclerview is not finished setting up
            return null;
        }

        if (mAdapter == null)
            return null;

        return mAdapter.getElements(position, mRecyclerView.getLayoutManager());
    }

    public TodayAdapter getAdapter() {
        return mAdapter;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

}
