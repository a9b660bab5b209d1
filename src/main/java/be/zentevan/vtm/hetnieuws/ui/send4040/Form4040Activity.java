/*
 * Collects a tip from the user: contact fields, one photo or video, and consent checkboxes, then
 * hands everything to UploadActivity. The capture and pick buttons start other activities with
 * distinct request codes. onActivityResult routes each returned Uri into setMediaUri, the single
 * place that stores mMediaUri and switches the preview between image and video. onSubmit checks
 * the float-label fields recursively, then the two required checkboxes and that media is attached.
 * If all pass, it packs the values into a Bundle under Upload4040Service keys and starts
 * UploadActivity; an OK result from it clears the form.
 */
package be.zentevan.vtm.hetnieuws.ui.send4040;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.analytics.VtmAnalyticsHelper;
import be.zentevan.vtm.hetnieuws.core.data.settings.PreferenceManager;
import be.zentevan.vtm.hetnieuws.core.view.FloatLabelLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import co.selrania.android.ui.widget.NoveImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This activity defines the 4040 send form, used to add media and enter contact info.
 */
public class Form4040Activity extends BaseDrawerActivity {

    /**
     * Request codes only need to be distinct; onActivityResult uses them to tell the four kinds of
     * result apart.
     */
    private static final int REQUEST_NEW_PHOTO = 5001;
    private static final int REQUEST_NEW_VIDEO = 5002;
    private static final int REQUEST_EXISTING_MEDIA = 5010;
    private static final int REQUEST_UPLOAD_4040 = 5999;


    @InjectView(R.id.form_4040_container)
    @Optional
    ViewGroup mContainer;

    @InjectView(R.id.form_name)
    @Optional
    TextView mTxtName;

    @InjectView(R.id.form_email)
    @Optional
    TextView mTxtEmail;

    @InjectView(R.id.form_phone)
    @Optional
    TextView mTxtPhone;

    @InjectView(R.id.form_description)
    @Optional
    TextView mTxtDescription;

    @InjectView(R.id.form_btn_submit)
    @Optional
    TextView mBtnSubmit;

    @InjectView(R.id.form_check_rights)
    @Optional
    CheckBox mCheckRights;

    @InjectView(R.id.form_check_txt_rights)
    @Optional
    TextView mCheckTxtRights;

    @InjectView(R.id.form_check_mail)
    @Optional
    CheckBox mCheckMail;

    @InjectView(R.id.form_check_disclaimer)
    @Optional
    CheckBox mCheckDisclaimer;

    @InjectView(R.id.form_check_txt_disclaimer)
    @Optional
    TextView mCheckTxtDisclaimer;

    @InjectView(R.id.form_add_media_container)
    @Optional
    ViewGroup mMediaContainer;

    @InjectView(R.id.form_media_added_container)
    @Optional
    ViewGroup mMediaAddedContainer;

    @InjectView(R.id.form_media_play)
    @Optional
    ImageView mImgMediaPlay;

    @InjectView(R.id.form_media_added_thumb)
    @Optional
    NoveImageView mImgMediaAdded;

    @InjectView(R.id.form_media_added_video)
    @Optional
    VideoView mVideoMediaAdded;

    /**
     * The file Uri handed to the camera for a new photo. It is saved in the instance state so
     * onActivityResult still has it if the activity was recreated while the camera was open.
     */
    private Uri mPhotoUri;
    /**
     * The media currently attached to the form; null means none. It is written only by
     * setMediaUri, so the preview and this field stay in step.
     */
    private Uri mMediaUri;

    //region Android Lifecycle
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationController.from(this).inject(this);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState, otherwise the photo
            // target is lost on recreation.
            mPhotoUri = savedInstanceState.getParcelable("Form4040Activity.photoUri");
        }
        // The form is inflated into the base activity's content container rather than set as the
        // whole content view, so the drawer layout is kept.
        getLayoutInflater().inflate(R.layout.send_4040_activity, mViewContainer);
        // Injection must follow the inflate, because the form ids only exist in the hierarchy
        // after it.
        ButterKnife.inject(this);
        mToolbarTitle.setText(R.string.form_4040_toolbar_title);

        // Apply to any form text field
        setFloatlabelHighlightState(mContainer);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("Form4040Activity.photoUri", mPhotoUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen to analytics under the name 4040 each time the activity starts.
        VtmAnalyticsHelper.get(this).onStart("4040");
    }

    /**
     * Go over all {@link FloatLabelLayout} in a {@link ViewGroup} (by default the main
     * {@link #mContainer} and set the selector for the text color. This way we can use the
     * default state-list example to switch between selected and non-selected state and a slightly
     * different color. Set the required state to the name and email fields.
     */
    private void setFloatlabelHighlightState(ViewGroup parent) {
        // FloatLabelLayouts are handled and not descended into. Any other ViewGroup with children
        // is searched recursively, so fields nested at any depth are reached.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = parent.getChildAt(i);
            if (v != null) {
                if (v instanceof FloatLabelLayout) {
                    FloatLabelLayout floatLabelLayout = (FloatLabelLayout) v;
                    floatLabelLayout.getLabelHint().setTextColor(getResources().getColorStateList(R.color.floatlabel_selector));
                    // The required flag is chosen by the id of the inner edit text, so only the
                    // name and email fields become required.
                    if (   floatLabelLayout.getEditText().getId() == R.id.form_name
                        || floatLabelLayout.getEditText().getId() == R.id.form_email) {
                        floatLabelLayout.setRequired(true);
                    }
                } else if (v instanceof ViewGroup) {
                    ViewGroup childParent = (ViewGroup) v;
                    if (childParent.getChildCount() > 0) {
                        setFloatlabelHighlightState(childParent);
                    }
                }
            }
        }
    }

    /**
     * Loop over all {@link FloatLabelLayout} and return whether every field is valid.
     */
    private boolean validateFields(ViewGroup parent) {
        // The loop does not stop at the first invalid field, so validateField runs on every field.
        // The result is true only if all of them, at every depth, pass.
        boolean valid = true;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = parent.getChildAt(i);
            if (v != null) {
                if (v instanceof FloatLabelLayout) {
                    FloatLabelLayout floatLabelLayout = (FloatLabelLayout) v;
                    if (!floatLabelLayout.validateField()) {
                        valid = false;
                    }
                } else if (v instanceof ViewGroup) {
                    ViewGroup childParent = (ViewGroup) v;
                    if (childParent.getChildCount() > 0) {
                        if (!validateFields(childParent)) {
                            valid = false;
                        }
                    }
                }
            }
        }
        return valid;
    }
    //endregion

    //region Dynamic view actions
    @OnClick(R.id.form_btn_new_photo)
    @Optional
    public void onNewPhotoClick() {
        // Sets mPhotoUri to a fresh target file, or to null on failure. The camera is only
        // launched when a target exists.
        createImageFile();
        if (mPhotoUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            startActivityForResult(intent, REQUEST_NEW_PHOTO);
            showRotateToast();
        }
    }

    public void showRotateToast() {
        // The hint is shown only when the isLandscape resource is false. It is a long toast at the
        // top of the screen.
        if (!getBoolean(R.bool.isLandscape)) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_rotate_device,
                    (ViewGroup) findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
    }

    @OnClick(R.id.form_btn_new_video)
    @Optional
    public void onNewVideoClick() {
        // No EXTRA_OUTPUT is given, so the location of the recorded video arrives as the result
        // Intent's data Uri.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, REQUEST_NEW_VIDEO);
        showRotateToast();
    }

    @OnClick(R.id.form_btn_existing)
    @Optional
    public void onExistingMediaClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The broad type combined with EXTRA_MIME_TYPES lets the picker offer images and videos
        // together.
        intent.setType("*/*");
        String[] mimetypes = {"image/*", "video/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        startActivityForResult(intent, REQUEST_EXISTING_MEDIA);
    }

    @OnClick(R.id.form_media_added_delete)
    @Optional
    public void onDeleteAddedMedia() {
        // Passing null hides the preview and shows the add-media buttons again.
        setMediaUri(null);
    }

    @OnClick(R.id.form_btn_submit)
    @Optional
    public void onSubmit() {
        // Check required checkboxes
        boolean fieldsValid = validateFields(mContainer);
        if (!mCheckDisclaimer.isChecked()) {
            String errorTxt = getString(R.string.form_4040_consent_disclaimer);
            String suffix = "\n" + getString(R.string.form_4040_empty_field);

            addCheckboxError(mCheckDisclaimer, mCheckTxtDisclaimer, errorTxt, suffix);
            fieldsValid = false;
        }
        if (!mCheckRights.isChecked()) {
            String errorTxt = getString(R.string.form_4040_consent_rights);
            String suffix = "\n" + getString(R.string.form_4040_empty_field);

            addCheckboxError(mCheckRights, mCheckTxtRights, errorTxt, suffix);
            fieldsValid = false;
        }

        // A missing attachment blocks submission but gets no message of its own, only the shared
        // toast.
        if (mMediaUri == null) {
            fieldsValid = false;
        }

        if (fieldsValid) {
            Bundle serviceBundle = new Bundle();
            serviceBundle.putString("Upload4040Service.user.name", mTxtName.getText().toString());
            serviceBundle.putString("Upload4040Service.user.mail", mTxtEmail.getText().toString());
            serviceBundle.putString("Upload4040Service.user.phonenumber", mTxtPhone.getText().toString());
            serviceBundle.putString("Upload4040Service.description", mTxtDescription.getText().toString());
            serviceBundle.putBoolean("Upload4040Service.send_mail", mCheckMail.isChecked());
            if (mMediaUri != null) {
                serviceBundle.putString("Upload4040Service.media.uri", mMediaUri.toString());
            }

            // Set upload to false (so we wait until the service came back with the flag set to
            // true.
            PreferenceManager.getInstance(this).clear4040UploadSuccessful();

            Intent intent = new Intent(this, UploadActivity.class);
            intent.putExtra("Upload4040Service.bundle", serviceBundle);
            // UploadActivity returns RESULT_OK only after a completed upload; onActivityResult
            // then clears the form.
            startActivityForResult(intent, REQUEST_UPLOAD_4040);
        } else {
            // Some fields are not valid
            Toast.makeText(this, R.string.form_4040_empty_fields, Toast.LENGTH_SHORT).show();
        }
    }

    public void addCheckboxError(final CheckBox checkbox, final TextView checkboxText,
                                 final String text, String suffix) {
        Spannable wordtoSpan = new SpannableString(text + suffix);

        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.apptheme_color)), text.length(), wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        checkboxText.setText(wordtoSpan);

        // This replaces any earlier listener on the checkbox. Checking the box restores the plain
        // label; unchecking it again does not bring the error back until the next submit.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkboxText.setText(text);
                }
            }
        });


    }

    //endregion

    //region Capture functions

    private void createImageFile() {
        File photoFile = null;
        try {
            // The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_". createTempFile adds a
            // unique part between that prefix and ".jpg", so two photos in the same second still
            // get different files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getExternalCacheDir();
            photoFile = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            if (Build.VERSION.SDK_INT >= 23) {
                mPhotoUri = FileProvider.getUriForFile(this, getPackageName(), new File(photoFile.toString()));
            } else {
                mPhotoUri = Uri.parse("file://" + photoFile.toString());
            }
        } catch (IOException e) {
            // A null target makes onNewPhotoClick skip launching the camera.
            mPhotoUri = null;
        }
    }

    public void setMediaUri(Uri uri) {
        mMediaUri = uri;
        if (mMediaUri != null) {
            mMediaAddedContainer.setVisibility(View.VISIBLE);
            mMediaContainer.setVisibility(View.GONE);
            // Sizes the preview to the container's inner width at a 16:9 ratio (0.5625 = 9/16).
            // For example, width 1080 with left padding 48 gives 984 × 553. Left padding is
            // subtracted twice as if both sides were equal, and the container must already be laid
            // out, or getWidth returns 0.
            float width = mContainer.getWidth() - (2 * mContainer.getPaddingLeft());
            ViewGroup.LayoutParams layoutParams = mMediaAddedContainer.getLayoutParams();
            layoutParams.width = (int) width;
            layoutParams.height = (int) (0.5625f * width);
            mMediaAddedContainer.setLayoutParams(layoutParams);

            // Content Uris usually have no file extension, which leaves mimeType null. In that
            // case the image check falls back to whether the Uri text contains "image", as
            // MediaStore image Uris do.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String mimeType = "";
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            // Anything not recognised as an image is previewed as a video.
            if ((mimeType != null && mimeType.contains("image")) || uri.toString().contains("image")) {
                mImgMediaAdded.setVisibility(View.VISIBLE);
                mVideoMediaAdded.setVisibility(View.GONE);
                Picasso.with(this).load(mMediaUri).into(mImgMediaAdded);
            } else {
                mImgMediaAdded.setVisibility(View.GONE);
                mVideoMediaAdded.setVisibility(View.VISIBLE);
                mImgMediaPlay.setVisibility(View.VISIBLE);
                mVideoMediaAdded.setVideoURI(mMediaUri);
                mVideoMediaAdded.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Starting and then pausing at once makes the VideoView draw its first
                        // frame as a still preview.
                        mp.start();
                        mp.pause();
                    }
                });
                mVideoMediaAdded.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mImgMediaPlay.setVisibility(View.VISIBLE);
                    }
                });
                mMediaAddedContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping toggles playback. Since stopPlayback releases the player, the
                        // Uri is set again before each new start.
                        if (mVideoMediaAdded.isPlaying()) {
                            mImgMediaPlay.setVisibility(View.VISIBLE);
                            mVideoMediaAdded.stopPlayback();
                        } else {
                            mImgMediaPlay.setVisibility(View.GONE);
                            mVideoMediaAdded.setVideoURI(mMediaUri);
                            mVideoMediaAdded.start();
                        }
                    }
                });
            }
        } else {
            mMediaAddedContainer.setVisibility(View.GONE);
            mMediaContainer.setVisibility(View.VISIBLE);
            // The listener is removed so the hidden container no longer toggles a video that is
            // gone.
            mMediaAddedContainer.setOnClickListener(null);
        }
    }

    /**
     * Queries the DATA column for the Uri and returns the value in the first row. The cursor is
     * closed in finally even when the column lookup throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as cancelling the camera or picker or a failed upload, goes to
        // the else branch and clears the attached media.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_NEW_PHOTO == requestCode) {
                // Tells the media scanner about the new photo file so it is indexed like other
                // media, then uses the same Uri as the attachment.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(mPhotoUri);
                sendBroadcast(mediaScanIntent);
                setMediaUri(mPhotoUri);
            } else if (REQUEST_NEW_VIDEO == requestCode) {
                // The video and picker results both carry the chosen media as the result Intent's
                // data Uri.
                setMediaUri(data.getData());
            } else if (REQUEST_EXISTING_MEDIA == requestCode) {
                setMediaUri(data.getData());
            } else if (REQUEST_UPLOAD_4040 == requestCode) {
                // Reset all fields (coming back from upload with OK
                mTxtName.setText("");
                mTxtEmail.setText("");
                mTxtPhone.setText("");
                mTxtDescription.setText("");
                mCheckDisclaimer.setChecked(false);
                mCheckRights.setChecked(false);
                mCheckMail.setChecked(false);
                setMediaUri(null);
            }
        } else {
            // After a failed upload this clears only the media; the text fields and checkboxes
            // keep their values.
            setMediaUri(null);
        }
    }

    //endregion

}
