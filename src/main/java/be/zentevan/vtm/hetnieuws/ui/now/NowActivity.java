/*
 * Shows the now list of articles in a RecyclerView backed by NowAdapter, scrolling horizontally in
 * landscape or on tablets and vertically otherwise. After the first layout it adds trailing
 * padding derived from one 16:9 thumbnail and rebinds the items. It listens on the bus only while
 * resumed, reloading the adapter when a feed sync completes, and recycles the adapter when
 * destroyed.
 */
package be.zentevan.vtm.hetnieuws.ui.now;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.BusProvider;
import be.zentevan.vtm.hetnieuws.core.analytics.VtmAnalyticsHelper;
import be.zentevan.vtm.hetnieuws.core.data.event.FeedSyncCompletedEvent;
import be.zentevan.vtm.hetnieuws.ui.now.util.NowAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.squareup.otto.Subscribe;

public class NowActivity extends BaseDrawerActivity {

    @InjectView(R.id.now_recyclerview) @Optional
    RecyclerView mRecyclerView;
    private NowAdapter mAdapter;
    private SwitchCompat mSwitch;

    /* orientation of the list: 0 = horizontal, 1 = vertical */
    private int mOrientation;

    /**
     * Called when activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationController.from(this).inject(this);

        getLayoutInflater().inflate(R.layout.now_activity, mViewContainer);
        // Injection must follow the inflate, or the views inside now_activity would not be found.
        ButterKnife.inject(this);

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        // we shouldn't show title, but image logo instead
        mToolbarTitle.setVisibility(View.GONE);
        mToolbarImage.setVisibility(View.VISIBLE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LinearLayoutManager layoutManager =  new LinearLayoutManager(this);
        // Horizontal when either the landscape or the tablet resource is true; this value also
        // picks the padding branch below.
        mOrientation = ((this.getBoolean(R.bool.isLandscape)) || (this.getBoolean(R.bool.isTablet))) ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;

        layoutManager.setOrientation(mOrientation);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new NowAdapter(mRecyclerView, this);
        mRecyclerView.setAdapter(mAdapter);

        // upon initial load, add some extra padding at the end
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call, so padding is computed once and not on every
                        // later layout pass.
                        mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // padding is based on the space left next to one 16:9 thumbnail
                        if (mOrientation == LinearLayoutManager.VERTICAL) {

                            // Example: width 1080, height 1920 gives h = (int)(607.5 + 0.5) = 608
                            // and bottom = (int)(1312 × 1.1) = 1443.
                            int h = (int) (((mRecyclerView.getWidth() * 9f / 16f) + 0.5f));
                            int bottom = (int) ((mRecyclerView.getHeight() - h) * 1.1f);
                            mRecyclerView.setPadding(0, 0, 0, bottom);
                            // Rebinds all items after the padding change.
                            if (mRecyclerView.getAdapter() != null)
                                mRecyclerView.getAdapter().notifyDataSetChanged();

                        } else {

                            // Example: height 600, width 1920 gives w = (int)(1066.67 + 0.5) =
                            // 1067 and end = (int)(853 × 1.1) = 938.
                            int w = (int) (((mRecyclerView.getHeight() * 16f / 9f) + 0.5f));
                            int end = (int) ((mRecyclerView.getWidth() - w) * 1.1f);
                            mRecyclerView.setPadding(0, 0, end, 0);
                            if (mRecyclerView.getAdapter() != null)
                                mRecyclerView.getAdapter().notifyDataSetChanged();

                        }
                    }
                });

    }



    /**
     * Called when a feed sync has completed.
     */
    @Subscribe
    public void onFeedSyncCompleted(FeedSyncCompletedEvent event) {
        // refresh the existing list
        mAdapter.loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen under the name now.
        VtmAnalyticsHelper.get(this).onStart("now");
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so feed sync events only reach this activity
        // while it is resumed.
        BusProvider.getInstance().register(this);
    }

    /**
     * Called when activity will enter background.
     */
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is recycled once, when the activity is destroyed.
        if (mAdapter != null)
            mAdapter.recycle();
    }
}
