/*
 * Binds EpisodesActivity's views after the BaseDrawerActivity binding. The recyclerview lookup is
 * assigned without a null check, so the field can end up null. reset clears the field after
 * resetting the base fields.
 */
package be.zentevan.vtm.hetnieuws.ui.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity$$ViewInjector;

import butterknife.ButterKnife;

public class EpisodesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EpisodesActivity target, Object source) {
    BaseDrawerActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findById(source, R.id.recyclerview);
    target.mRecyclerView = (RecyclerView) view;
  }

  public static void reset(EpisodesActivity target) {
    BaseDrawerActivity$$ViewInjector.reset(target);
    target.mRecyclerView = null;
  }
}
