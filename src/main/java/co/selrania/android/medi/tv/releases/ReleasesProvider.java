package co.selrania.android.medi.tv.releases;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.releases.api.ReleasesResponse;
import co.selrania.android.medi.tv.releases.api.ReleasesService;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Supplies release settings fetched from the releases API. They are stored in the "app" shared
 * preferences, so the getters keep returning the last stored values after a restart.
 */
public class ReleasesProvider extends AbstractDataProvider<ExtraAppSpec> {

    public static final boolean USE_API = true;
    private static final String CACHE_KEY = "AppConfig";
    /**
     * 1000 ms * 60 = 60000 ms, i.e. one minute. This is passed to isOutdated together with
     * CACHE_KEY, the same key later given to notifyUpdated.
     */
    private static final long CACHE_MILLIS = 1000 * 60;
    private static final String RECOMMENDED = "recommended";
    private static final String REQUIRED = "required";
    private static final String REQUIRED_MESSAGE = "required.message";
    private static final String OS_REQUIRED = "os.required";
    private static final String OS_REQUIRED_MESSAGE = "os.required.message";

    private final String mApp;
    ReleasesService mReleasesService;

    public ReleasesProvider(@NonNull Context context, String app, ReleasesService releasesService) {
        super(context);
        this.mApp = app;
        mReleasesService = releasesService;
    }

    /**
     * Update the local configuration based on the remote configuration.
     * Nothing is fetched while the cached configuration is still fresh.
     * Once the local configuration was updated, notifyUpdated is called.
     */
    public Observable<ReleasesResponse> updateConfig() {
        // empty() completes without emitting, so subscribers get no response while the stored
        // values are not outdated.
        if (!isOutdated(CACHE_KEY, CACHE_MILLIS)) {
            return Observable.empty();
        }

        return mReleasesService
                .getConfig(mApp)
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<ReleasesResponse>() {
                    @Override
                    public void call(ReleasesResponse releasesResponse) {

                        // A response without a body or config stores nothing and does not call
                        // notifyUpdated.
                        if (releasesResponse.response == null) {
                            return;
                        }
                        if (releasesResponse.response.config == null) {
                            return;
                        }

                        // putString with a null value removes the key, so a field missing from the
                        // response clears its stored value and its getter then returns null.
                        storePref(RECOMMENDED, releasesResponse.response.recommended);
                        storePref(REQUIRED, releasesResponse.response.required);
                        storePref(REQUIRED_MESSAGE, releasesResponse.response.requiredMessage);
                        storePref(OS_REQUIRED, releasesResponse.response.osRequired);
                        storePref(OS_REQUIRED_MESSAGE, releasesResponse.response.osRequiredMessage);

                        // Called only after all five values are written.
                        notifyUpdated(CACHE_KEY);
                    }
                });
    }

    /**
     * Return whether or not a required app update is available.
     * Same as {@link #isAppUpdateRequired()}.
     *
     * @return Boolean
     */
    @Deprecated
    public boolean isUpdateRequired() {
        return isAppUpdateRequired();
    }

    /**
     * Returns whether or not the content app needs to be updated further to keep working,
     * i.e. whether the required version is higher than the installed version.
     * @return Boolean
     */
    public boolean isAppUpdateRequired() {
        // Any failure, such as an unknown package or a non-numeric version part, is reported as no
        // update required.
        try {
            String requiredVersionName = getRequiredVersion();
            if (requiredVersionName == null) {
                return false;
            }

            PackageInfo appInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // Example: required "2.1" against installed "2.0.5" is not met, so this returns true.
            return !new VersionComparator().isRequirementMet(requiredVersionName, appInfo.versionName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns whether or not operating system needs to be updated further to keep working.
     *
     * The result of this method should decide if the user must be shown a dialog to push them
     * to update the operating system.
     * @return Boolean
     */
    public boolean isOsUpdateRequired() {
        String requiredAndroidVersion = getOsRequiredVersion();
        if (requiredAndroidVersion == null) {
            return false;
        }

        // A single-part release such as "8" has fewer than two parts, so the comparator treats it
        // as met and no OS update is reported.
        String currentAndroidVersion = Build.VERSION.RELEASE;
        try {
            return !new VersionComparator().isRequirementMet(requiredAndroidVersion, currentAndroidVersion);
        } catch (Exception e) {
            // Unlike the app checks, a parse failure here is logged before returning false.
            ServiceProvider.get(CrashLoggingService.class).logException(e);
            return false;
        }
    }

    /**
     * Return whether or not an optional update is available based on the released versions.
     * This will be true when the recommended version is higher than the current version.
     *
     * @return Boolean
     */
    public boolean isUpdateRecommended() {
        try {
            String recommendedVersionName = getRecommendedVersion();
            if (recommendedVersionName == null) {
                return false;
            }

            PackageInfo appInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // Equal versions count as met, so recommending the installed version gives false.
            return !new VersionComparator().isRequirementMet(recommendedVersionName, appInfo.versionName);
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable
    public String getRequiredVersion() {
        return getPref(REQUIRED);
    }

    @Nullable
    public String getRequiredMessage() {
        return getPref(REQUIRED_MESSAGE);
    }

    @Nullable
    public String getOsRequiredVersion() {
        return getPref(OS_REQUIRED);
    }

    @Nullable
    public String getOsRequiredMessage() {
        return getPref(OS_REQUIRED_MESSAGE);
    }

    @Nullable
    public String getRecommendedVersion() {
        return getPref(RECOMMENDED);
    }

    /**
     * Store a preference.
     *
     * @param key Key
     * @param value String Value
     */
    private void storePref(@NonNull String key, @Nullable String value) {
        // Mode 0 is MODE_PRIVATE. apply() writes to disk in the background, but getPref sees the
        // new value at once.
        getContext().getSharedPreferences("app", 0).edit().putString(key, value).apply();
    }

    /**
     * Get a preference.
     *
     * @param key Key
     *
     * @return String Result
     */
    @Nullable
    private String getPref(@NonNull String key) {
        // Returns null when the key was never stored or was cleared by a null write.
        return getContext().getSharedPreferences("app", 0).getString(key, null);
    }

}
