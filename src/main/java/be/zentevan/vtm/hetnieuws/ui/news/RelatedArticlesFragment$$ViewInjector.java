/*
 * Binds the fragment's three view fields by looking up each id in source through the ButterKnife
 * Finder, and reset clears them again. ButterKnife.inject(this, v) in the fragment's onCreateView
 * reaches inject, so all three views must exist in the inflated layout.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.view.View;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

/**
 * ButterKnife auto-generated
 */
public class RelatedArticlesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final be.zentevan.vtm.hetnieuws.ui.news.RelatedArticlesFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.related_title);
    // All three lookups are required: a missing view stops binding with IllegalStateException, and
    // the fields after it stay unset.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231015' for field 'mTxtTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTxtTitle = (android.widget.TextView) view;
    view = finder.findById(source, R.id.related_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231014' for field 'mViewGroup' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mViewGroup = (android.view.ViewGroup) view;
    view = finder.findById(source, R.id.container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230817' for field 'mRootContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRootContainer = (android.view.ViewGroup) view;
  }

  public static void reset(be.zentevan.vtm.hetnieuws.ui.news.RelatedArticlesFragment target) {
    // Nulling the fields releases the view references, so the fragment's null check on mViewGroup
    // in updateUI sees no layout.
    target.mTxtTitle = null;
    target.mViewGroup = null;
    target.mRootContainer = null;
  }
}
