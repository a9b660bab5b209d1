/*
 * Binds the optional text views of a TabletBreakingViewHolder. inject assigns breaking_title and
 * both ticker texts without null checks, so an id missing from the current phase layout leaves its
 * field null; reset clears all three.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.view.View;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

public class TabletBreakingViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final be.zentevan.vtm.hetnieuws.ui.news.util.TabletBreakingViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.breaking_title);
    target.mTxtTitle = (TextView) view;
    view = finder.findById(source, R.id.breaking_ticker_text);
    target.mTxtTicker = (TextView) view;
    view = finder.findById(source, R.id.breaking_ticker_text_2);
    target.mTxtTicker2 = (TextView) view;
  }

  public static void reset(be.zentevan.vtm.hetnieuws.ui.news.util.TabletBreakingViewHolder target) {
    target.mTxtTitle = null;
    target.mTxtTicker = null;
    target.mTxtTicker2 = null;
  }
}
