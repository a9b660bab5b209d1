/*
 * Looks up the list item's child views by resource id in the given source and assigns them to the
 * item's fields, and reset nulls the same seven fields. Five lookups are mandatory: when the view
 * is absent they throw IllegalStateException naming the id and the field. The thumbnail and red
 * underline are assigned even when the lookup returns null, which is why NewsListItem checks those
 * two for null before using them.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.view.View;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

public class NewsListItem$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final be.zentevan.vtm.hetnieuws.ui.news.NewsListItem target, Object source) {
    View view;
    view = finder.findById(source, R.id.listitem_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.listitem_title + "' for field 'mTxtTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTxtTitle = (android.widget.TextView) view;
    view = finder.findById(source, R.id.listitem_glassbox_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.listitem_glassbox_title + "' for field 'mTxtGlassboxTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTxtGlassboxTitle = (android.widget.TextView) view;
    view = finder.findById(source, R.id.img_overlay);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.img_overlay + "' for field 'mImgOverlay' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImgOverlay = view;
    view = finder.findById(source, R.id.listitem_description);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.listitem_description + "' for field 'mTxtDescription' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTxtDescription = (android.widget.TextView) view;
    // No null check here, so a layout without listitem_thumb leaves mImgThumb null instead of
    // failing.
    view = finder.findById(source, R.id.listitem_thumb);
    target.mImgThumb = (co.selrania.android.ui.widget.NoveImageView) view;
    view = finder.findById(source, R.id.listitem_play);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.listitem_play + "' for field 'mImgPlay' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImgPlay = (android.widget.ImageView) view;
    // Same optional handling as the thumbnail; a null result makes bind skip its underline
    // visibility changes.
    view = finder.findById(source, R.id.redUnderlineView);
    target.mRedUnderlineView = (be.zentevan.vtm.hetnieuws.ui.news.view.RedUnderlineView) view;
  }

  /**
   * Drops every view reference assigned by inject, so the item no longer holds its child views.
   */
  public static void reset(be.zentevan.vtm.hetnieuws.ui.news.NewsListItem target) {
    target.mTxtTitle = null;
    target.mTxtGlassboxTitle = null;
    target.mImgOverlay = null;
    target.mTxtDescription = null;
    target.mImgThumb = null;
    target.mImgPlay = null;
    target.mRedUnderlineView = null;
  }
}
