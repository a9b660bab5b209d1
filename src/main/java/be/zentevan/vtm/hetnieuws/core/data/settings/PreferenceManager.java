/*
 * Reads and writes a few app-wide flags in the default SharedPreferences through one lazily
 * created instance: live news, first launch, privacy acceptance and the 4040 upload outcome.
 * Setters use apply(), so a new value is visible to later reads at once while the disk write
 * happens in the background. Each getter falls back to the default declared beside its key.
 */
package be.zentevan.vtm.hetnieuws.core.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A simple class used for managing some application specific preferences.
 *
 * A good example are the preferences used for remembering if the app is launched for the first time,
 * if the user accepted the privacy policy, etc.
 */
public class PreferenceManager {

    private static final String PREF_IS_LIVE = "be.zentevan.vtm.vtmnieuws.Preferences.Is_Live";
    private static final boolean DEFAULT_IS_LIVE = false;

    private static final String PREF_UPLOAD_SUCCEEDED = "be.zentevan.vtm.vtmnieuws.States.4040.Upload_Succeeded";

    private static final String PREF_FIRST_LAUNCH = "be.zentevan.vtm.vtmnieuws.Preferences.Is_First_Launch";
    private static final boolean DEFAULT_FIRST_LAUNCH = true;

    private static final String PREF_ACCEPTED_PRIVACY = "PrivacyActivity.Privacy.Accepted";
    private static final boolean DEFAULT_ACCEPTED_PRIVACY = false;

    private final SharedPreferences mSharedPreferences;
    private static PreferenceManager mInstance;

    private PreferenceManager(Context context) {
        mSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The first Context passed builds the instance; later calls ignore their argument and keep
     * using the preferences opened then.
     */
    public static PreferenceManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceManager(context);
        }
        return mInstance;
    }

    public void setIsNewsLive(boolean isLive) {
        mSharedPreferences
                .edit()
                .putBoolean(PREF_IS_LIVE, isLive)
                .apply();
    }

    public boolean isNewsLive() {
        return mSharedPreferences.getBoolean(PREF_IS_LIVE, DEFAULT_IS_LIVE);
    }

    /**
     * Removing the key, rather than storing false, puts the upload back into the not-finished
     * state.
     */
    public void clear4040UploadSuccessful() {
        mSharedPreferences.edit().remove(PREF_UPLOAD_SUCCEEDED).apply();
    }

    public void set4040UploadSuccessful(boolean succeeded) {
        mSharedPreferences.edit()
                .putBoolean(PREF_UPLOAD_SUCCEEDED, succeeded)
                .apply();
    }

    /**
     * The 4040 upload has three states read from one key: absent means not finished, false means
     * failed and true means succeeded. For example, after set4040UploadSuccessful(false) this
     * returns true while is4040UploadSuccessful returns false.
     */
    public boolean is4040UploadFinished() {
        return mSharedPreferences.contains(PREF_UPLOAD_SUCCEEDED);
    }

    public boolean is4040UploadSuccessful() {
        return mSharedPreferences.getBoolean(PREF_UPLOAD_SUCCEEDED, false);
    }

    public boolean isFirstLaunch() {
        return mSharedPreferences.getBoolean(PREF_FIRST_LAUNCH, DEFAULT_FIRST_LAUNCH);
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        mSharedPreferences
                .edit()
                .putBoolean(PREF_FIRST_LAUNCH, isFirstLaunch)
                .apply();
    }

    /**
     * The stored key records acceptance, so the result is its inverse: true until
     * setShownPrivacyScreen(true) stores acceptance.
     */
    public boolean shouldShowPrivacyScreen() {
        return !mSharedPreferences.getBoolean(PREF_ACCEPTED_PRIVACY, DEFAULT_ACCEPTED_PRIVACY);
    }

    public void setShownPrivacyScreen(boolean shown) {
        mSharedPreferences
                .edit()
                .putBoolean(PREF_ACCEPTED_PRIVACY, shown)
                .apply();
    }
}
