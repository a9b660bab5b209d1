/*
 * Binds the title TextView of a TitleViewHolder. inject finds the title view in the source and
 * throws IllegalStateException if it is missing; reset sets the field back to null.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.view.View;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

public class TitleViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final be.zentevan.vtm.hetnieuws.ui.news.util.TitleViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231083' for field 'title' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.title = (TextView) view;
  }

  public static void reset(be.zentevan.vtm.hetnieuws.ui.news.util.TitleViewHolder target) {
    target.title = null;
  }
}
