/*
 * Base for the app's activities. It locks phones to portrait on first creation and hides the
 * toolbar title when a toolbar is present. It keeps a paused flag in step with the activity
 * lifecycle, finishes the activity on the home button, and hands each destroyed activity to the
 * application's ref watcher. The toolbar fields are filled by BaseActivity$$ViewInjector and may
 * stay null.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.BoolRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;

import butterknife.InjectView;
import butterknife.Optional;

/**
 * Base class for activities in the application.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Optional
    @InjectView(R.id.toolbar)
    protected Toolbar mToolbar;

    @Optional
    @InjectView(R.id.toolbar_title)
    protected TextView mToolbarTitle;

    @Optional
    @InjectView(R.id.toolbar_image)
    protected ImageView mToolbarImage;

    /**
     * True between onPause and onResume, so subclasses can check whether the activity is in the
     * background.
     */
    protected boolean mIsPaused;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The orientation is set only on a fresh start, because a recreated activity has a saved
        // state and skips this step.
        if (savedInstanceState == null) {
            setDeviceRotation();
        }
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        super.onPostCreate( savedInstanceState );
        // A toolbar in the layout implies that a subclass already called setSupportActionBar in
        // onCreate, which runs before onPostCreate. Without that call, getSupportActionBar would
        // return null here.
        if (mToolbar != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ico_back);
        }
    }

    /**
     * Set rotation according to device type
     */
    protected void setDeviceRotation() {
        // Reads the isPhone boolean resource. Any device where it is false keeps its default
        // rotation.
        if (getBoolean(R.bool.isPhone)) {

            //noinspection EmptyCatchBlock
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                // If the orientation cannot be locked, keep the default rotation behaviour.
            }
        }
    }

    public boolean getBoolean( @BoolRes int resId ) {
        return getResources().getBoolean( resId );
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The home or up button ends the activity through supportFinishAfterTransition instead of
        // being passed on to the superclass.
        if (item.getItemId() == android.R.id.home ) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy, so the activity has finished tearing down before it is
        // handed to the watcher.
        ApplicationController.getRefWatcher(this).watch(this);
    }
}
