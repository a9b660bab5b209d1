/*
 * Sends screen views to Google Analytics and Crashlytics, and events and custom dimensions to
 * Google Analytics only. All calls go through one lazily created instance from get, which builds
 * both services on first use.
 */
package be.zentevan.vtm.hetnieuws.core.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.serviceprovider.crashlytics.CrashlyticsAnalyticsService;
import co.selrania.android.serviceprovider.googleanalytics.AnalyticsV4Service;

public class VtmAnalyticsHelper {

    private final CrashlyticsAnalyticsService mCrashlyticsAnalytics;

    private AnalyticsV4Service mAnalyticsService;

    private static VtmAnalyticsHelper mInstance;

    /**
     * Uses the application context, so the instance kept in mInstance does not hold on to the
     * Activity or other short-lived context passed in.
     */
    public static VtmAnalyticsHelper get(Context context) {
        if (mInstance == null) {
            mInstance = new VtmAnalyticsHelper(context.getApplicationContext());
        }

        return mInstance;
    }

    private VtmAnalyticsHelper(Context context) {
        mAnalyticsService = new AnalyticsV4Service(context, "UA-XXXXXXX-X");
        mAnalyticsService.init(context);

        // install crashlytics service
        mCrashlyticsAnalytics = new CrashlyticsAnalyticsService();
    }

    /**
     * Log the start of a screen.
     *
     * @param screen the name of the screen.
     */
    public void onStart(@NonNull String screen) {
        //tracks google and crashlytics screens
        mAnalyticsService.trackScreen(screen.toLowerCase());
        // Crashlytics gets a null first argument and the same lower-cased name, so "Home" is
        // recorded as "home" in both services.
        mCrashlyticsAnalytics.trackScreen(null, screen.toLowerCase());
    }

    /**
     * A null category, action or label becomes an empty string, the others are lower-cased, and
     * value is passed on unchanged.
     */
    public void trackEvent(@Nullable String category, @Nullable String action, @Nullable String label, long value) {
        //tracks events
        mAnalyticsService.trackEvent((category != null) ? category.toLowerCase() : "",
                (action != null) ? action.toLowerCase() : "",
                (label != null) ? label.toLowerCase() : "", value);
    }

    /**
     * Unlike the other calls, data is passed as given, without lower-casing or null replacement.
     */
    public void setDimension(int dimension, @Nullable String data) {
        mAnalyticsService.setDimension(dimension, data);
    }



}
