/*
 * Binds the upload screen's title, subtitle and progress bar into UploadActivity after running the
 * BaseActivity binder. All three views are required: if any lookup returns null, inject throws
 * IllegalStateException naming that field. reset clears the base bindings and then these three
 * fields.
 */
package be.zentevan.vtm.hetnieuws.ui.send4040;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

public class UploadActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final be.zentevan.vtm.hetnieuws.ui.send4040.UploadActivity target, Object source) {
    // The base class's views are bound first, and a failure there stops inject before these
    // lookups run.
    be.zentevan.vtm.hetnieuws.components.core.BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findById(source, R.id.upload_title);
    // The lookup fails fast here, so later code can use mTxtTitle without a null check.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231111' for field 'mTxtTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTxtTitle = (TextView) view;
    view = finder.findById(source, R.id.upload_subtitle);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231110' for field 'mTxtSubtitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTxtSubtitle = (TextView) view;
    view = finder.findById(source, R.id.upload_loader);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231109' for field 'mLoader' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLoader = (ProgressBar) view;
  }

  /**
   * After reset the three fields are null, so any later use of them would throw.
   */
  public static void reset(be.zentevan.vtm.hetnieuws.ui.send4040.UploadActivity target) {
    be.zentevan.vtm.hetnieuws.components.core.BaseActivity$$ViewInjector.reset(target);
    target.mTxtTitle = null;
    target.mTxtSubtitle = null;
    target.mLoader = null;
  }
}
