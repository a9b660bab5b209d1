/*
 * Shows long-form episodes in a RecyclerView backed by EpisodesAdapter. On phones the list is
 * inflated behind the toolbar, which starts transparent and darkens as the list scrolls; other
 * devices put the list in the normal content container and leave the toolbar as it is. The layout
 * must be inflated before ButterKnife.inject, or the recyclerview id cannot be found.
 * mScrollOffset adds up the scroll deltas, which updateToolbarTransparancy turns into the
 * toolbar's alpha.
 */
package be.zentevan.vtm.hetnieuws.ui.video;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.analytics.VtmAnalyticsHelper;
import be.zentevan.vtm.hetnieuws.ui.video.util.EpisodesAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"}) public class EpisodesActivity
  extends BaseDrawerActivity {

  // Running sum of vertical scroll deltas in pixels; it is only updated on phones.
  private int mScrollOffset;
  private int mTransparancyTreshold;

  private EpisodesAdapter mAdapter;

  @InjectView(R.id.recyclerview) @Optional RecyclerView mRecyclerView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //inject
    ApplicationController.from(this).inject(this);

    if (getBoolean(R.bool.isPhone)) {
      View inflatedView = getLayoutInflater().inflate(R.layout.episodes_activity, mMainViewContainer, false);

      //put it behind the toolbar
      mMainViewContainer.addView(inflatedView, 0);

      mToolbar.setBackgroundColor(Color.TRANSPARENT);
      mScrollOffset = 0;
      mToolbarTitle.setVisibility(View.GONE);
      mToolbarImage.setVisibility(View.VISIBLE);

      // With the scroll offset at 0 the computed alpha is 0, so the toolbar stays fully
      // transparent.
      updateToolbarTransparancy();
    } else {
      getLayoutInflater().inflate(R.layout.episodes_activity, mViewContainer);
    }

    ButterKnife.inject(this);

    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mAdapter = new EpisodesAdapter(this);
    mRecyclerView.setAdapter(mAdapter);

    if (getResources().getBoolean(R.bool.isPhone)) {//set scrolllistener for toolbar transition
      mTransparancyTreshold =
        getResources().getDimensionPixelOffset(R.dimen.today_header_height);

      mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          mScrollOffset = mScrollOffset + dy;

          updateToolbarTransparancy();
        }
      });
    }
  }

  @Override protected void onStart() {
    super.onStart();

    VtmAnalyticsHelper.get(this).onStart("tv");
  }

  // Maps the scroll offset to a 0..1 fraction of the threshold minus the toolbar height, clamped
  // at both ends. With a 300px threshold and a 100px toolbar, an offset of 100 gives 0.5 and alpha
  // 127. The color is left alone while a search adapter is set.
  public void updateToolbarTransparancy() {
    float normalizedFloat = Math.min(1, Math.max(0, (float) mScrollOffset / (float) (
      mTransparancyTreshold - mToolbar.getHeight())));

    if (mSearchAdapter == null) {
      mToolbar.setBackgroundColor(Color.argb((int) (normalizedFloat * 255), 0, 0, 0));
    }
  }
}
