/*
 * Binds TutorialActivity's views. inject first runs the BaseActivity binding on the same target,
 * then wires the next button's click to closeTutorial. It throws IllegalStateException when the
 * layout lacks that button. reset only undoes the base binding, because no fields are set here.
 */
package be.zentevan.vtm.hetnieuws.ui.tutorial;

import android.view.View;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseActivity$$ViewInjector;

import butterknife.ButterKnife;

public class TutorialActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final be.zentevan.vtm.hetnieuws.ui.tutorial.TutorialActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findById(source, R.id.tutorial_btn_next);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131231099' for method 'closeTutorial' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(android.view.View p0) {
        target.closeTutorial();
      }
    });
  }

  public static void reset(be.zentevan.vtm.hetnieuws.ui.tutorial.TutorialActivity target) {
    BaseActivity$$ViewInjector.reset(target);
  }
}
