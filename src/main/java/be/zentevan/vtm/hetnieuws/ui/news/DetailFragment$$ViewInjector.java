/*
 * Binds the views of the detail layout to DetailFragment's fields through a ButterKnife Finder,
 * and routes clicks on both the header thumbnail and the play button to playVideo. Each required
 * view is looked up, null-checked and cast, and a missing one throws IllegalStateException naming
 * the field. Optional views are assigned directly and may end up null. reset nulls every field
 * that inject assigns, which drops the fragment's references to an old view hierarchy.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

import co.selrania.android.ui.widget.NoveFrameLayout;

/**
 * A class representing generated view bindings.
 */
public class DetailFragment$$ViewInjector {
    /**
     * Injects the views and click listeners into the target through the given finder.
     */
    public static void inject(final ButterKnife.Finder finder, final DetailFragment target, Object source) {
        // One local is reused for every required lookup so it can be null-checked before the typed
        // field is assigned.
        View view;
        // The toolbar is looked up by a numeric resource id rather than an R.id constant, but it
        // gets the same required-view check.
        view = finder.findById(source, 2131230824);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230824' for field 'mToolbar' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mToolbar = (Toolbar) view;
        // Optional fields get no null check: a missing view casts to null and leaves the field
        // null.
        target.mToolbarTitle = (TextView) finder.findById(source, R.id.toolbar_title);
        view = finder.findById(source, R.id.detail_header);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230836' for field 'mHeader' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mHeader = (ViewGroup) view;
        view = finder.findById(source, R.id.detail_thumb);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230841' for field 'mImgHeader' and method 'playVideo' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mImgHeader = (ImageView) view;
        // The listener is attached only after the null check has passed, so it always lands on an
        // existing view.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        // The header thumbnail and the play button both call the same playVideo,
                        // which itself ignores articles without a video URL.
                        target.playVideo();
                    }
                }
                );
        target.mImgToolbarThumb = (ImageView) finder.findById(source, R.id.detail_toolbar_thumb);
        target.mFullscreenContentContainer = (NoveFrameLayout) finder.findById(source, R.id.fullscreenContentContainer);
        target.mFullscreenContentParentContainer = (FrameLayout) finder.findById(source, R.id.fullscreenContentParentContainer);
        target.mTxtTitle = (TextView) finder.findById(source, R.id.detail_title);
        view = finder.findById(source, R.id.detail_webview);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230844' for field 'mWebView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mWebView = (WebView) view;
        view = finder.findById(source, R.id.detail_play_video_button);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230837' for field 'mBtnPlay' and method 'playVideo' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast fails with ClassCastException if the layout uses another view type under this
        // id.
        target.mBtnPlay = (ImageButton) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.playVideo();
                    }
                }
                );
        view = finder.findById(source, R.id.detail_scroll);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230839' for field 'mScrollView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mScrollView = (ScrollView) view;
        view = finder.findById(source, R.id.txtDateTime);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131231102' for field 'mTxtDateTime' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTxtDateTime = (TextView) view;
        // These two are plain View fields, so no cast is needed.
        target.mDetailScrollSpace = finder.findById(source, R.id.detail_scroll_space);
        target.mRedUnderlineView = finder.findById(source, R.id.redUnderlineView);
        target.mLayoutRelated = (FrameLayout) finder.findById(source, R.id.detail_related);
    }

    /**
     * Clears the injected views.
     */
    public static void reset(DetailFragment target) {
        // Clears every field that inject sets, optional ones included, so the fragment keeps no
        // view after its view is destroyed.
        target.mToolbar = null;
        target.mToolbarTitle = null;
        target.mHeader = null;
        target.mImgHeader = null;
        target.mImgToolbarThumb = null;
        target.mFullscreenContentContainer = null;
        target.mFullscreenContentParentContainer = null;
        target.mTxtTitle = null;
        target.mWebView = null;
        target.mBtnPlay = null;
        target.mScrollView = null;
        target.mTxtDateTime = null;
        target.mDetailScrollSpace = null;
        target.mRedUnderlineView = null;
        target.mLayoutRelated = null;
    }

}
