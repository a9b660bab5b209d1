/*
 * Registers the device with Google Cloud Messaging and forwards the registration token to a push
 * backend. registerGcm starts a background thread that gets a token and compares it with the one
 * saved in shared preferences. Only when they differ does it post the token through a Retrofit
 * interface and then save it with the current app version. The constructor has to run first,
 * because it injects the OkHttpClient that the post uses.
 */
package be.zentevan.vtm.hetnieuws.core.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;

import co.selrania.android.core.data.ServerSettings;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jakewharton.retrofit.Ok3Client;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.POST;

public class GCMManager {

    private GoogleCloudMessaging gcm;
    private String mRegId;
    private static final String API_ENDPOINT_STAG = "http://staging.api.example";
    private static final String API_ENDPOINT_PROD = "https://api.example";
    private static final String API_ENDPOINT = API_ENDPOINT_PROD;
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String TAG = "GCMManager";
    private static final String PROPERTY_APP_VERSION = "preferences.app_version";
    private static final String PROPERTY_REG_ID = "preferences.registration_id";

    private final Context mContext;

    @Inject
    OkHttpClient mOkHttpClient;

    public GCMManager(Context context) {
        mContext = context;

        ApplicationController.from(mContext).inject(this);
    }

    public interface ApiInterface {

        /**
         * A synchronous Retrofit call that blocks its calling thread until the response arrives;
         * here that is the registration thread.
         */
        @POST("/push-notifications/register-token")
        Void postRegistrationToken(@Body VtmPushBody data);
    }


    /**
     * Request body with three fields: type is always "android", token is the registration ID, and
     * userdata is the device's ANDROID_ID, or an empty string when that lookup returns null. As an
     * inner class it reads mContext from the enclosing manager.
     */
    class VtmPushBody {
        final String type;
        final String token;
        final String userdata;

        public VtmPushBody(String registrationId) {
            this.type = "android";
            this.token = registrationId;
            String deviceId = Settings.Secure.getString(GCMManager.this.mContext.getContentResolver(), "android_id");
            if(deviceId != null) {
                this.userdata = deviceId;
            } else {
                this.userdata = "";
            }

        }
    }

    /**
     * Returns the saved token, or an empty string when none is saved or it was saved under a
     * different versionCode. The Integer.MIN_VALUE default makes a missing version count as
     * different.
     */
    private String getRegistrationId(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }

        // A stored ID from another app version is treated as missing
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(getClass().getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception; inside the registration thread it ends up in the
            // catch-all handler.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void registerGcm() {
        gcm = GoogleCloudMessaging.getInstance(mContext);
        registerInBackground();
    }


    /**
     * gcm.register performs network I/O, so it runs off the calling thread. Every exception is
     * caught and logged; nothing is stored, and the next registerGcm call retries.
     */
    private void registerInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    mRegId = gcm.register(SENDER_ID);

                    msg = "Device registered, registration ID=" + mRegId;
                    // An empty stored ID (none saved, or saved by another app version) never
                    // equals a fresh token, so the token is sent. Sending comes before storing, so
                    // if the post throws, nothing is stored and a later run sends the token again.
                    if (!TextUtils.equals(getRegistrationId(mContext), mRegId)) {
                        sendRegistrationIdToBackend();
                        // Persist the registration ID - no need to register again.
                        storeRegistrationId(mContext, mRegId);
                    }

                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.e(TAG, msg, ex);
                }
            }
        }).start();
    }

    private void sendRegistrationIdToBackend() {

        // Builds a new RestAdapter on every call, wrapping the injected OkHttpClient, with the
        // base URL that ServerSettings.url resolves from the api_push resource.
        Ok3Client client = new Ok3Client(mOkHttpClient);
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(ServerSettings.url(mContext, R.string.api_push))
                .setClient(client)
                .build();
        ApiInterface api = adapter.create(ApiInterface.class);

        api.postRegistrationToken(new VtmPushBody(mRegId));

    }

    /**
     * Saves the token together with the current versionCode, so getRegistrationId ignores it after
     * an app update; apply writes to disk asynchronously.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }


}
