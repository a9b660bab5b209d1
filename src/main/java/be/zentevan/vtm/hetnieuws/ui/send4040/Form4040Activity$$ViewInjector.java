/*
 * Binds the views of the 4040 form layout into Form4040Activity's fields and connects five buttons
 * to its handler methods. inject first runs the BaseDrawerActivity binder, then looks up each id
 * through the finder, casts it and stores it on the target. Where a lookup yields null, the field
 * is set to null and no listener is attached, so a layout without one of these ids does not fail
 * here. reset nulls the same fields, again starting with the base class.
 */
package be.zentevan.vtm.hetnieuws.ui.send4040;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

import co.selrania.android.ui.widget.NoveImageView;

public class Form4040Activity$$ViewInjector {
  /**
   * Binding goes base-first, so the inherited drawer fields already exist when the form's own
   * fields are set. source is whatever the finder searches, here the activity's view hierarchy.
   */
  public static void inject(ButterKnife.Finder finder, final be.zentevan.vtm.hetnieuws.ui.send4040.Form4040Activity target, Object source) {
    // Without this call the inherited fields, such as the container the form layout is inflated
    // into and the toolbar title, would stay unbound.
    be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findById(source, R.id.form_4040_container);
    target.mContainer = (ViewGroup) view;
    view = finder.findById(source, R.id.form_name);
    target.mTxtName = (TextView) view;
    view = finder.findById(source, R.id.form_email);
    target.mTxtEmail = (TextView) view;
    view = finder.findById(source, R.id.form_phone);
    target.mTxtPhone = (TextView) view;
    view = finder.findById(source, R.id.form_description);
    target.mTxtDescription = (TextView) view;
    // The submit view is both stored in a field and given a click listener; the listener only
    // forwards to onSubmit, which does all the validation.
    view = finder.findById(source, R.id.form_btn_submit);
    target.mBtnSubmit = (TextView) view;
    // The null check matters because @Optional lets the lookup return null, and calling
    // setOnClickListener on null would throw.
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            android.view.View v
          ) {
            target.onSubmit();
          }
        });
    }
    view = finder.findById(source, R.id.form_check_rights);
    target.mCheckRights = (CheckBox) view;
    view = finder.findById(source, R.id.form_check_txt_rights);
    target.mCheckTxtRights = (TextView) view;
    view = finder.findById(source, R.id.form_check_mail);
    target.mCheckMail = (CheckBox) view;
    view = finder.findById(source, R.id.form_check_disclaimer);
    target.mCheckDisclaimer = (CheckBox) view;
    view = finder.findById(source, R.id.form_check_txt_disclaimer);
    target.mCheckTxtDisclaimer = (TextView) view;
    view = finder.findById(source, R.id.form_add_media_container);
    target.mMediaContainer = (ViewGroup) view;
    view = finder.findById(source, R.id.form_media_added_container);
    target.mMediaAddedContainer = (ViewGroup) view;
    view = finder.findById(source, R.id.form_media_play);
    target.mImgMediaPlay = (ImageView) view;
    view = finder.findById(source, R.id.form_media_added_thumb);
    target.mImgMediaAdded = (NoveImageView) view;
    view = finder.findById(source, R.id.form_media_added_video);
    target.mVideoMediaAdded = (VideoView) view;
    // The three add-media buttons and the delete button are not kept in fields. Only their clicks
    // are wired, each to the matching handler on the activity.
    view = finder.findById(source, R.id.form_btn_new_photo);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            android.view.View v
          ) {
            target.onNewPhotoClick();
          }
        });
    }
    view = finder.findById(source, R.id.form_btn_new_video);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            android.view.View v
          ) {
            target.onNewVideoClick();
          }
        });
    }
    view = finder.findById(source, R.id.form_btn_existing);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            android.view.View v
          ) {
            target.onExistingMediaClick();
          }
        });
    }
    view = finder.findById(source, R.id.form_media_added_delete);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            android.view.View v
          ) {
            target.onDeleteAddedMedia();
          }
        });
    }
  }

  /**
   * Clears only the field references. The click listeners set in inject stay on the views
   * themselves.
   */
  public static void reset(be.zentevan.vtm.hetnieuws.ui.send4040.Form4040Activity target) {
    be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity$$ViewInjector.reset(target);
    target.mContainer = null;
    target.mTxtName = null;
    target.mTxtEmail = null;
    target.mTxtPhone = null;
    target.mTxtDescription = null;
    target.mBtnSubmit = null;
    target.mCheckRights = null;
    target.mCheckTxtRights = null;
    target.mCheckMail = null;
    target.mCheckDisclaimer = null;
    target.mCheckTxtDisclaimer = null;
    target.mMediaContainer = null;
    target.mMediaAddedContainer = null;
    target.mImgMediaPlay = null;
    target.mImgMediaAdded = null;
    target.mVideoMediaAdded = null;
  }
}
