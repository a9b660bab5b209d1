/*
 * Binds a drawer row holder's icon and title fields to their views in the given source. The icon
 * is looked up first, then the title. The first missing view throws IllegalStateException, so a
 * failed title lookup leaves the icon field already assigned. reset sets both fields to null.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

public class DrawerFragment$DrawerRecyclerAdapter$DrawerItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DrawerFragment.DrawerRecyclerAdapter.DrawerItemViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.core_drawer_item_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.core_drawer_item_icon + "' for field 'icon' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the found view is not an ImageView.
    target.icon = (ImageView) view;
    view = finder.findById(source, R.id.core_drawer_item_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.core_drawer_item_title + "' for field 'title' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.title = (TextView) view;
  }

  public static void reset(DrawerFragment.DrawerRecyclerAdapter.DrawerItemViewHolder target) {
    target.icon = null;
    target.title = null;
  }
}
