/*
 * Shows the progress of a 4040 upload and reports its outcome to the caller. onCreate forwards the
 * Bundle received from the form to Upload4040Service and starts it. The receiver is registered
 * only between onResume and onPause and reacts to the service's completed and failed broadcasts.
 * Because broadcasts sent while the screen is paused are missed, onResume also reads the outcome
 * from PreferenceManager. Both outcome paths hide the loader and set RESULT_OK or RESULT_CANCELED,
 * which Form4040Activity reads, and back navigation stays blocked until then.
 */
package be.zentevan.vtm.hetnieuws.ui.send4040;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseActivity;
import be.zentevan.vtm.hetnieuws.core.data.settings.PreferenceManager;
import be.zentevan.vtm.hetnieuws.service.Upload4040Service;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class UploadActivity extends BaseActivity {

    @InjectView(R.id.upload_title)
    TextView mTxtTitle;

    @InjectView(R.id.upload_subtitle)
    TextView mTxtSubtitle;

    @InjectView(R.id.upload_loader)
    ProgressBar mLoader;

    /**
     * Maps the two action strings to the outcome methods and ignores any other action. The strings
     * must match those added to the filter in onResume.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Upload4040Service.upload.completed".equals(intent.getAction())) {
                uploadCompleted();
            } else if ("Upload4040Service.upload.failed".equals(intent.getAction())) {
                uploadFailed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upload_4040_activity);

        ButterKnife.inject(this);

        Intent activityIntent = getIntent();
        // The key must match the one Form4040Activity.onSubmit uses. The service receives the
        // Bundle's entries as top-level extras, not as a nested Bundle.
        Bundle serviceBundle = activityIntent.getBundleExtra("Upload4040Service.bundle");

        Intent intent = new Intent(this, Upload4040Service.class);
        intent.putExtras(serviceBundle);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("Upload4040Service.upload.completed");
        actionFilter.addAction("Upload4040Service.upload.failed");
        registerReceiver(mReceiver, actionFilter);

        // Catches an upload that ended while the screen was paused and the receiver was
        // unregistered.
        if (PreferenceManager.getInstance(this).is4040UploadFinished()) {
            if (PreferenceManager.getInstance(this).is4040UploadSuccessful()) {
                uploadCompleted();
            } else {
                uploadFailed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the receiver is
        // registered at most once at a time.
        unregisterReceiver(mReceiver);
    }

    private void uploadFailed() {
        mTxtTitle.setText(R.string.upload_4040_failed_title);
        mTxtSubtitle.setText(R.string.upload_4040_failed_message);
        mLoader.setVisibility(View.GONE);
        // setResult only stores the result; the activity stays open until the user presses back.
        setResult(Activity.RESULT_CANCELED);
    }

    private void uploadCompleted() {
        mTxtTitle.setText(R.string.upload_4040_success_title);
        mTxtSubtitle.setText(R.string.upload_4040_success_message);
        mLoader.setVisibility(View.GONE);
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        // Only the two outcome methods hide the loader, so back is ignored until the upload has
        // finished one way or the other.
        if (mLoader.getVisibility() != View.VISIBLE) {
            // Only when done
            super.onBackPressed();
        }
    }
}
