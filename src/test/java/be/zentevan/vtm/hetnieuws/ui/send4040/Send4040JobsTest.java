/*
 * Robolectric tests of the 40/40 tip flow against the shared test server. fill() builds the form
 * with every field but the name, and send() adds the name, submits, and builds the UploadActivity
 * from the recorded intent. send() then runs the Upload4040Service that activity starts, waits for
 * the success title, and returns the last upload the server stored. The tests attach a camera
 * video passed back as result data, a photo written to the EXTRA_OUTPUT content uri, and a photo
 * whose result reaches a recreated form. A last test runs an upload whose media file is missing.
 * Robolectric only records started activities and services, so each step is built by hand from the
 * recorded intent.
 */
package be.zentevan.vtm.hetnieuws.ui.send4040;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.service.Upload4040Service;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 40/40: the form refuses an empty name, takes a recorded video from the camera's result or a
 * photo that the camera wrote to its FileProvider address, and
 * UploadActivity with Upload4040Service posts the tip to the server and shows success.
 */
@RunWith(RobolectricTestRunner.class)
public class Send4040JobsTest {
    /**
     * Class-wide, so uploads from every test pile up in one list, which is why send() takes the
     * last one and the failure test compares counts.
     */
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    /** FileProvider keeps the roots it found in a static cache, but each test has its own cache folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // getDeclaredField with setAccessible reads the static field past access checks; get(null)
        // works because the field is static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void formChecksTakesAVideoAndUploadsIt() throws Exception {
        // The name is left empty so that the refusal check can run before send() fills it in.
        Form4040Activity form = fill();
        ShadowActivity shadow = shadowOf(form);

        // The video comes back from the camera app
        form.findViewById(R.id.form_btn_new_video).performClick();
        // The camera must be started for a result; its intent is kept so receiveResult can answer
        // that exact request.
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // Robolectric also lists a for-result start among plain started activities; draining it
        // here leaves the assertNull below to judge the submit click alone.
        shadow.getNextStartedActivity();
        File video = File.createTempFile("clip", ".mp4");
        // Eight bytes, the size the server is expected to record below.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The camera's reply carries the clip's file uri as its data, as a camera app's result
        // would.
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        // An empty name is refused
        form.findViewById(R.id.form_btn_submit).performClick();
        // With the name empty, submit starts nothing, and the name field gets an error instead.
        assertNull(shadow.getNextStartedActivity());
        assertNotNull(((EditText) form.findViewById(R.id.form_name)).getError());

        // send() fills the name and returns the JSON the server stored for this upload.
        JsonObject received = send(form);
        assertEquals("An Example", received.get("name").getAsString());
        assertEquals("A fire in the street", received.get("description").getAsString());
        assertEquals(8, received.getAsJsonObject("media").get("size").getAsInt());
        // The stored filename keeps the .mp4 extension of the temp file created above.
        assertTrue(received.getAsJsonObject("media").get("filename").getAsString().endsWith(".mp4"));
    }

    @Test
    public void aCameraPhotoIsSent() throws Exception {
        Form4040Activity form = fill();
        // The camera writes the photo to the form's FileProvider address
        form.findViewById(R.id.form_btn_new_photo).performClick();
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The uri the form handed to the camera; the content scheme shows it is a FileProvider
        // address and not a file uri.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // Writes through the content resolver as a camera app would, four bytes that match the
        // size asserted below.
        try (OutputStream out = form.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // A photo result carries no data; the form must read the file it reserved at EXTRA_OUTPUT.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);

        JsonObject media = send(form).getAsJsonObject("media");
        assertEquals("image/jpeg", media.get("contentType").getAsString());
        assertEquals(4, media.get("size").getAsInt());
    }

    @Test
    public void aPhotoTakenWhileTheFormIsRecreatedIsAttached() throws Exception {
        // The controller is kept so the same form can be recreated while the camera request is
        // open.
        ActivityController<Form4040Activity> controller = Robolectric.buildActivity(Form4040Activity.class).setup();
        controller.get().findViewById(R.id.form_btn_new_photo).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The device is rotated while the camera is open, as the toast asks
        controller.recreate();
        Form4040Activity form = controller.get();
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);

        ((EditText) form.findViewById(R.id.form_name)).setText("An Example");
        ((EditText) form.findViewById(R.id.form_email)).setText("an@example.org");
        ((CheckBox) form.findViewById(R.id.form_check_rights)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.form_check_disclaimer)).setChecked(true);
        form.findViewById(R.id.form_btn_submit).performClick();
        Intent upload = shadowOf(form).getNextStartedActivityForResult().intent;
        // The upload's bundle, under the key "Upload4040Service.bundle", must still carry the uri
        // given to the camera before the recreation.
        assertEquals(photo.toString(), upload.getBundleExtra("Upload4040Service.bundle").getString(Upload4040Service.EXTRA_MEDIA_URI));
    }

    /** The form with its fields but the name filled in, and its checks ticked. */
    private static Form4040Activity fill() {
        // setup() runs create, start and resume, so the form's views exist before they are filled.
        Form4040Activity form = Robolectric.buildActivity(Form4040Activity.class).setup().get();
        ((EditText) form.findViewById(R.id.form_email)).setText("an@example.org");
        ((EditText) form.findViewById(R.id.form_description)).setText("A fire in the street");
        ((CheckBox) form.findViewById(R.id.form_check_rights)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.form_check_disclaimer)).setChecked(true);
        return form;
    }

    /** Submits the form, runs the upload it starts to success, and returns what the server holds. */
    private static JsonObject send(Form4040Activity form) throws Exception {
        ((EditText) form.findViewById(R.id.form_name)).setText("An Example");
        form.findViewById(R.id.form_btn_submit).performClick();
        // Submitting a valid form starts UploadActivity for a result.
        Intent upload = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());

        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, upload).setup().get();
        // Building UploadActivity is expected to start Upload4040Service, which Robolectric
        // records but does not run.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Upload4040Service.class.getName(), service.getComponent().getClassName());
        // Creates the service and delivers one start command, with flags 0 and start id 1, so the
        // upload really runs.
        Robolectric.buildService(Upload4040Service.class, service).create().startCommand(0, 1);

        TextView title = activity.findViewById(R.id.upload_title);
        String success = activity.getString(R.string.upload_4040_success_title);
        // Polls up to 80 times at 100 ms; contentEquals compares the CharSequence directly without
        // converting it to a String.
        for (int i = 0; i < 80 && !success.contentEquals(title.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(success, title.getText().toString());
        // A successful upload leaves RESULT_OK for the form that started UploadActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return sServer.server().uploads().get(sServer.server().uploads().size() - 1);
    }

    @Test
    public void anUploadThatFailsShowsTheFailureAndPostsNothing() throws Exception {
        // The server is shared, so the test counts uploads before it starts instead of expecting
        // an empty list.
        int before = sServer.server().uploads().size();
        Bundle tip = new Bundle();
        tip.putString(Upload4040Service.EXTRA_NAME, "An Example");
        // The file does not exist, so the service has no media to read.
        tip.putString(Upload4040Service.EXTRA_MEDIA_URI, Uri.fromFile(new File("target/no-such-clip.mp4")).toString());
        // The form is skipped, and UploadActivity gets the same bundle key the form uses.
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class,
                new Intent().putExtra("Upload4040Service.bundle", tip)).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(Upload4040Service.class, service).create().startCommand(0, 1);

        TextView title = activity.findViewById(R.id.upload_title);
        String failed = activity.getString(R.string.upload_4040_failed_title);
        for (int i = 0; i < 80 && !failed.contentEquals(title.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failed, title.getText().toString());
        // A failed upload leaves RESULT_CANCELED, and the unchanged count shows nothing was
        // posted.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(before, sServer.server().uploads().size());
    }
}
