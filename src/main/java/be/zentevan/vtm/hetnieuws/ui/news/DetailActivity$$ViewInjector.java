/*
 * Binds DetailActivity's pager and loader from the layout after the base activity's views, and
 * clears them in the same order on reset.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.widget.ProgressBar;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseActivity$$ViewInjector;

import butterknife.ButterKnife;

import co.selrania.android.ui.widget.NoveViewPager;

public class DetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, DetailActivity target, Object source) {
    // The base class views, such as the toolbar, are bound before the detail views.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    target.mViewPager = (NoveViewPager) finder.findById(source, R.id.news_detail_viewpager);
    target.mLoader = (ProgressBar) finder.findById(source, R.id.loader);
  }

  public static void reset(DetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mViewPager = null;
    target.mLoader = null;
  }
}
