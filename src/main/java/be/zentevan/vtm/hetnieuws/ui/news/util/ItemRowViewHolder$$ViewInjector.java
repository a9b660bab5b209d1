/*
 * Binds the row container of an ItemRowViewHolder. inject looks up news_listitem_container in the
 * source and stores it as mLayout; reset sets that field back to null.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.view.View;
import android.widget.LinearLayout;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

public class ItemRowViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final be.zentevan.vtm.hetnieuws.ui.news.util.ItemRowViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.news_listitem_container);
    // The view is required, so a layout without this id stops binding with IllegalStateException
    // instead of leaving mLayout null.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230986' for field 'mLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLayout = (LinearLayout) view;
  }

  public static void reset(be.zentevan.vtm.hetnieuws.ui.news.util.ItemRowViewHolder target) {
    target.mLayout = null;
  }
}
