/*
 * Hosts a VTMVideoPlayerFragment in fullscreen for the video id passed in the launching intent.
 * The fragment is only added on a fresh start, because after recreation the FragmentManager
 * restores it. It is switched to fullscreen from a posted task, once its view exists. Before the
 * activity really goes away, either on a transition finish or on a destroy that is not a
 * configuration change, the fragment's prepareFinish is called. A result for request code 200
 * either reloads the player or closes the activity.
 */
package be.zentevan.vtm.hetnieuws.ui.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseActivity;
import be.zentevan.vtm.hetnieuws.components.core.VTMVideoPlayerFragment;

import butterknife.ButterKnife;

@SuppressWarnings("unused") public class VideoPlayerActivity extends BaseActivity {

  /**
   * Kept so the player can be rebuilt for the same video after an activity result.
   */
  private String mVideoId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.video_detail);
    ButterKnife.inject(this);

    setSupportActionBar(mToolbar);

    Bundle arguments = getIntent().getExtras();
    mVideoId = arguments.getString(VTMVideoPlayerFragment.Companion.getARGUMENTS_VIDEO_ID());
    int videoType = arguments.getInt(VTMVideoPlayerFragment.Companion.getARGUMENTS_VIDEO_TYPE(), 0);

    if (savedInstanceState == null) {
      loadVideoplayerUI(mVideoId);
    }
  }

  private void loadVideoplayerUI(String videoId) {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
    VTMVideoPlayerFragment playerFragment =
      VTMVideoPlayerFragment.Companion.getInstance(this, videoId, true);
    // The fragment gets its view once the activity has started: fullscreen is set after that.
    getWindow().getDecorView().post(() -> playerFragment.setFullscreen(true));
    transaction.replace(R.id.video_container, playerFragment);
    transaction.commit();

    // execute pending transactions
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Runs the commit at once on Lollipop and later, so the fragment is attached before this
      // method returns; older versions leave it to the normal asynchronous commit.
      getSupportFragmentManager().executePendingTransactions();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // For request 200, RESULT_OK rebuilds the player for the stored video id, and any other result
    // code closes the activity.
    if (requestCode == 200) {
      if (resultCode == RESULT_OK) {
        loadVideoplayerUI(mVideoId);
      } else {
        finish();
      }
    }
  }

  @Override protected void setDeviceRotation() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
  }

  @Override protected void onDestroy() {
    // Skipped during rotation and other configuration changes, so the player is only wound down
    // when the activity is really ending.
    if (!isChangingConfigurations()) {
      FragmentManager supportFragmentManager = getSupportFragmentManager();
      Fragment videoPlayerFragment =
        supportFragmentManager.findFragmentById(R.id.video_container);

      if (videoPlayerFragment != null && videoPlayerFragment
        instanceof VTMVideoPlayerFragment) {
        ((VTMVideoPlayerFragment) videoPlayerFragment).prepareFinish();
      }
    }

    super.onDestroy();
  }

  @Override public void supportFinishAfterTransition() {
    super.supportFinishAfterTransition();

    FragmentManager supportFragmentManager = getSupportFragmentManager();
    Fragment videoPlayerFragment = supportFragmentManager.findFragmentById(R.id.video_container);

    if (videoPlayerFragment != null && videoPlayerFragment
      instanceof VTMVideoPlayerFragment) {
      ((VTMVideoPlayerFragment) videoPlayerFragment).prepareFinish();
    }
  }
}
