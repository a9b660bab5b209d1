/*
 * Maps the analytics contract onto the Crashlytics SDK: every trackEvent overload ends in the
 * three-argument one, which logs an Answers custom event named after the category, and both
 * trackScreen overloads add a line to the Crashlytics log. init, setDimension and setUserId do
 * nothing.
 */
package co.selrania.android.serviceprovider.crashlytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import co.selrania.android.serviceprovider.core.analytics.AnalyticsService;

/**
 * Analytics over the crash-reporting SDK: screens go into the crash log as breadcrumbs, events to
 * its custom events.
 */
public class CrashlyticsAnalyticsService implements AnalyticsService {

    @Override
    public void init(@NonNull Context context) {
    }

    @Override
    public void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        // String.valueOf turns a null category or action into the text null, e.g. trackEvent(null,
        // "open") logs an event named null with action open.
        CustomEvent event = new CustomEvent(String.valueOf(category)).putCustomAttribute("action", String.valueOf(action));
        if (label != null) {
            event.putCustomAttribute("label", label);
        }
        Answers.getInstance().logCustom(event);
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        // The value is dropped; only category, action and label reach the event.
        trackEvent(category, action, label);
    }

    @Override
    public void trackEvent(String category, String action, String label, boolean nonInteractive) {
        // nonInteractive has no counterpart here and is dropped.
        trackEvent(category, action, label);
    }

    @Override
    public void trackEvent(String category, String action, String label, long value, boolean nonInteractive) {
        trackEvent(category, action, label);
    }

    @Override
    public void trackScreen(@Nullable Object trackedObject, String screenName) {
        // trackedObject is ignored, and a null screenName is logged as screen: null.
        Crashlytics.log("screen: " + screenName);
    }

    @Override
    public void trackScreen(String screenName) {
        trackScreen(null, screenName);
    }

    @Override
    public void setDimension(int index, String dimension) {
    }

    @Override
    public void setUserId(@Nullable String userId) {
    }
}
