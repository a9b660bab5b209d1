/*
 * Binds BookmarksActivity's views from the layout. The drawer base fields are bound first, then
 * the list and the empty-state container are looked up by id. reset clears the same fields in the
 * same order.
 */
package be.zentevan.vtm.hetnieuws.ui.bookmark;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity$$ViewInjector;

import butterknife.ButterKnife;

public class BookmarksActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, BookmarksActivity target, Object source) {
    // Base fields are bound first, so the subclass lookups run on a fully bound drawer.
    BaseDrawerActivity$$ViewInjector.inject(finder, target, source);

    target.mRecyclerView = (RecyclerView) finder.findById(source, R.id.recyclerview);
    target.mBookmarksEmptyContainer = (ViewGroup) finder.findById(source, R.id.bookmarks_empty_container);
  }

  public static void reset(BookmarksActivity target) {
    BaseDrawerActivity$$ViewInjector.reset(target);
    target.mRecyclerView = null;
    target.mBookmarksEmptyContainer = null;
  }
}
