/*
 * Shows the tutorial layout and sets RESULT_OK as soon as the activity is created, so that result
 * is already in place however the activity closes; the next button just finishes it.
 */
package be.zentevan.vtm.hetnieuws.ui.tutorial;

import android.app.Activity;
import android.os.Bundle;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

@SuppressWarnings("unused")
public class TutorialActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tutorial_activity);
    ButterKnife.inject(this);

    setResult(Activity.RESULT_OK);
  }

  @OnClick(R.id.tutorial_btn_next) public void closeTutorial() {
    finish();
  }
}
