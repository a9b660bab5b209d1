/*
 * Binds the drawer fragment's RecyclerView field to the view with the drawer list id found in the
 * given source, throwing IllegalStateException when that view is absent. The cast throws
 * ClassCastException if the view is not a RecyclerView. reset sets the field back to null.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

public class DrawerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DrawerFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.core_drawer_recyclerview);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.core_drawer_recyclerview + "' for field 'mRecyclerView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRecyclerView = (RecyclerView) view;
  }

  public static void reset(DrawerFragment target) {
    target.mRecyclerView = null;
  }
}
