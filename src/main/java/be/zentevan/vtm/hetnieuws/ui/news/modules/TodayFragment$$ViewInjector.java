/*
 * Binds TodayFragment's RecyclerView and its toolbar background view from source, and reset clears
 * both.
 */
package be.zentevan.vtm.hetnieuws.ui.news.modules;

import android.view.View;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

/**
 * ButterKnife auto-generated
 */
public class TodayFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final be.zentevan.vtm.hetnieuws.ui.news.modules.TodayFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.recyclerview);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231011' for field 'mRecyclerView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRecyclerView = (android.support.v7.widget.RecyclerView) view;
    // The toolbar background is @Optional, so there is no null check and mToolbarBg may stay null;
    // TodayFragment tests for that before using it.
    view = finder.findById(source, R.id.news_toolbar_bg);
    target.mToolbarBg = view;
  }

  public static void reset(be.zentevan.vtm.hetnieuws.ui.news.modules.TodayFragment target) {
    target.mRecyclerView = null;
    target.mToolbarBg = null;
  }
}
