/*
 * Binds NowListItem's child views by id. The thumbnail, title, overlay and play icon are required,
 * and a missing one throws IllegalStateException naming the field, while the red underline view
 * may stay null. reset nulls all five fields.
 */
package be.zentevan.vtm.hetnieuws.ui.now;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.ui.news.view.RedUnderlineView;

import butterknife.ButterKnife;

public class NowListItem$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, NowListItem target, Object source) {

        View view;
        view = finder.findById(source, R.id.listitem_thumb);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230960' for field 'mImgThumb' was not found. If this view is optional add '@Optional' annotation.");
        }
        // Each cast assumes the id refers to a view of the field's type; a mismatch throws
        // ClassCastException.
        target.mImgThumb = (ImageView) view;
        view = finder.findById(source, R.id.listitem_title);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230961' for field 'mTxtTitle' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTxtTitle = (TextView) view;
        view = finder.findById(source, R.id.listitem_overlay);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230958' for field 'mOverlay' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mOverlay = view;
        view = finder.findById(source, R.id.listitem_play);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230959' for field 'mImgPlay' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mImgPlay = (ImageView) view;
        // Unchecked because the field is optional; NowListItem tests it for null before use.
        view = finder.findById(source, R.id.redUnderlineView);
        target.mRedUnderlineView = (RedUnderlineView) view;
    }

    /**
     * Clears the same fields inject filled, so the item no longer references its children through
     * them.
     */
    public static void reset(NowListItem target) {
        target.mImgThumb = null;
        target.mTxtTitle = null;
        target.mOverlay = null;
        target.mImgPlay = null;
        target.mRedUnderlineView = null;
    }
}
