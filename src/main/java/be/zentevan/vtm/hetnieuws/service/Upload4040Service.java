/*
 * Handles each upload intent on the IntentService's worker thread, one intent at a time. onCreate
 * injects the shared HTTP client, and onHandleIntent calls upload; any IOException or
 * RuntimeException becomes a failure that is logged. upload builds the form with empty strings for
 * missing text extras and streams the media straight from the content resolver through stream. Any
 * 2xx reply counts as success.
 */
package be.zentevan.vtm.hetnieuws.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.data.settings.PreferenceManager;

import co.selrania.android.core.data.ServerSettings;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Sends a 40/40 tip (name, mail, phone number, description, mail opt-in and one photo or video)
 * to the upload API as a multipart form. It reads the flat extras that UploadActivity passes on,
 * records the outcome in {@link PreferenceManager} and broadcasts {@link #ACTION_COMPLETED} or
 * {@link #ACTION_FAILED}.
 */
public class Upload4040Service extends IntentService {

    public static final String EXTRA_NAME = "Upload4040Service.user.name";
    public static final String EXTRA_MAIL = "Upload4040Service.user.mail";
    public static final String EXTRA_PHONENUMBER = "Upload4040Service.user.phonenumber";
    public static final String EXTRA_DESCRIPTION = "Upload4040Service.description";
    public static final String EXTRA_SEND_MAIL = "Upload4040Service.send_mail";
    public static final String EXTRA_MEDIA_URI = "Upload4040Service.media.uri";

    public static final String ACTION_COMPLETED = "Upload4040Service.upload.completed";
    public static final String ACTION_FAILED = "Upload4040Service.upload.failed";

    @Inject
    OkHttpClient mOkHttpClient;

    public Upload4040Service() {
        super("Upload4040Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to happen here, before onHandleIntent uses mOkHttpClient.
        ApplicationController.from(this).inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean succeeded = false;
        try {
            succeeded = upload(intent);
        } catch (IOException | RuntimeException e) {
            ServiceProvider.get(CrashLoggingService.class).logException(e);
        }

        // The outcome is stored on failure as well, so the stored flag always reflects the latest
        // attempt.
        PreferenceManager.getInstance(this).set4040UploadSuccessful(succeeded);
        sendBroadcast(new Intent(succeeded ? ACTION_COMPLETED : ACTION_FAILED));
    }

    private boolean upload(Intent intent) throws IOException {
        // The media extra holds a URI string; its MIME type comes from the content resolver, with
        // a generic binary type as fallback when the provider reports none.
        Uri mediaUri = Uri.parse(intent.getStringExtra(EXTRA_MEDIA_URI));
        String type = getContentResolver().getType(mediaUri);
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", text(intent, EXTRA_NAME))
                .addFormDataPart("mail", text(intent, EXTRA_MAIL))
                .addFormDataPart("phonenumber", text(intent, EXTRA_PHONENUMBER))
                .addFormDataPart("description", text(intent, EXTRA_DESCRIPTION))
                .addFormDataPart("send_mail", String.valueOf(intent.getBooleanExtra(EXTRA_SEND_MAIL, false)))
                .addFormDataPart("media", mediaUri.getLastPathSegment(), stream(mediaType, mediaUri))
                .build();

        Request request = new Request.Builder()
                .url(ServerSettings.url(this, R.string.api_upload_4040) + "4040/upload")
                .post(body)
                .build();

        // try-with-resources closes the response; only the status is read, and any 2xx code counts
        // as success.
        try (Response response = mOkHttpClient.newCall(request).execute()) {
            return response.isSuccessful();
        }
    }

    private RequestBody stream(final MediaType mediaType, final Uri uri) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() throws IOException {
                try (AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r")) {
                    // The length comes from the file descriptor, or is -1 when the provider
                    // returns none, which OkHttp treats as an unknown length.
                    return fd != null ? fd.getLength() : -1;
                }
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The stream is opened anew on each writeTo call, so every write reads the content
                // from its start.
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    if (in == null) {
                        throw new IOException("Cannot open " + uri);
                    }
                    byte[] buffer = new byte[8192];
                    // The content is copied in 8 KB chunks until read returns -1 at the end of the
                    // stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        sink.write(buffer, 0, n);
                    }
                }
            }
        };
    }

    /**
     * Missing string extras become empty form values instead of null.
     */
    private static String text(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value != null ? value : "";
    }
}
