/*
 * Binds the two required views of a NowViewHolder. inject finds now_recyclerview and
 * redUnderlineView in the source, casts them into mRecyclerView and mRedUnderlineView, and throws
 * IllegalStateException naming the field if either is missing; reset nulls both.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.ui.news.view.RedUnderlineView;

import butterknife.ButterKnife;

public class NowViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final be.zentevan.vtm.hetnieuws.ui.news.util.NowViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.now_recyclerview);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230996' for field 'mRecyclerView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRecyclerView = (RecyclerView) view;
    // mRecyclerView is already assigned at this point, so a missing underline view fails after the
    // recycler field has been set.
    view = finder.findById(source, R.id.redUnderlineView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231012' for field 'mRedUnderlineView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRedUnderlineView = (RedUnderlineView) view;
  }

  public static void reset(be.zentevan.vtm.hetnieuws.ui.news.util.NowViewHolder target) {
    target.mRecyclerView = null;
    target.mRedUnderlineView = null;
  }
}
