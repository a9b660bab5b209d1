/*
 * Formats each analytics call as one text line and writes it at verbose level through the
 * LoggingService obtained from ServiceProvider, sending the data nowhere else. Dimensions stored
 * by setDimension and the user id stored by setUserId are appended to every later tracking line by
 * applyMetadata. init must run before setDimension because it creates the dimension map. Tracking
 * calls work before init, since applyMetadata skips the absent map.
 */
package co.selrania.android.serviceprovider.core.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.HashMap;

/**
 * This Analytics Service does not do any tracking but simply logs all entries with an assigned logging service.
 */
public class DummyAnalyticsService implements AnalyticsService {

    /**
     * Part labels: KEY_EVENT and KEY_PAGEVIEW open a line and have no trailing space, so the first
     * label follows them directly.
     */
    private static final String TAG = "Analytics";
    private static final String KEY_CATEGORY = "category: ";
    private static final String KEY_ACTION = "action: ";
    private static final String KEY_LABEL = "label: ";
    private static final String KEY_VALUE = "value: ";
    private static final String KEY_NONINTERACTION = "isNonInteraction: ";
    private static final String KEY_SCREENNAME = "screenname: ";
    private static final String KEY_DIMENSION = "dimension ";
    private static final String KEY_USERID = "userId: ";
    private static final String KEY_PAGEVIEW = "Screen:";
    private static final String KEY_EVENT = "Event:";
    private static final String KEY_TRACKEDOBJECT = "trackedObject: ";

    /**
     * Keyed by dimension index; setting the same index again overwrites its value.
     */
    private HashMap<Integer, String> mGlobalCustomDimensions;
    /**
     * Null means no userId part is added.
     */
    private String mUserId;

    @Override
    public void init(@NonNull Context context) {
        mGlobalCustomDimensions = new HashMap<>();
    }

    @Override
    public void trackEvent(String category, String action) {
        // Example: trackEvent("nav", "open") with no metadata logs "Event:category: nav action:
        // open ", each part ending in a space.
        StringBuilder builder = new StringBuilder(KEY_EVENT);
        builder.append(KEY_CATEGORY).append(category).append(' ');
        builder.append(KEY_ACTION).append(action).append(' ');
        applyMetadata(builder);

        // The logging service is fetched from ServiceProvider anew on each call.
        ServiceProvider.get(LoggingService.class).log(Log.VERBOSE, TAG, builder);
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        StringBuilder builder = new StringBuilder(KEY_EVENT);
        builder.append(KEY_CATEGORY).append(category).append(' ');
        builder.append(KEY_ACTION).append(action).append(' ');
        builder.append(KEY_LABEL).append(label).append(' ');
        applyMetadata(builder);

        ServiceProvider.get(LoggingService.class).log(Log.VERBOSE, TAG, builder);
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        StringBuilder builder = new StringBuilder(KEY_EVENT);
        builder.append(KEY_CATEGORY).append(category).append(' ');
        builder.append(KEY_ACTION).append(action).append(' ');
        builder.append(KEY_LABEL).append(label).append(' ');
        builder.append(KEY_VALUE).append(value).append(' ');
        applyMetadata(builder);

        ServiceProvider.get(LoggingService.class).log(Log.VERBOSE, TAG, builder);
    }

    /**
     * Same layout as the label overload, followed by the flag printed as true or false, e.g.
     * "isNonInteraction: true ".
     */
    @Override
    public void trackEvent(String category, String action, String label, boolean nonInteractive) {
        StringBuilder builder = new StringBuilder(KEY_EVENT);
        builder.append(KEY_CATEGORY).append(category).append(' ');
        builder.append(KEY_ACTION).append(action).append(' ');
        builder.append(KEY_LABEL).append(label).append(' ');
        builder.append(KEY_NONINTERACTION).append(nonInteractive).append(' ');
        applyMetadata(builder);

        ServiceProvider.get(LoggingService.class).log(Log.VERBOSE, TAG, builder);
    }

    @Override
    public void trackEvent(String category, String action, String label, long value, boolean nonInteractive) {
        StringBuilder builder = new StringBuilder(KEY_EVENT);
        builder.append(KEY_CATEGORY).append(category).append(' ');
        builder.append(KEY_ACTION).append(action).append(' ');
        builder.append(KEY_LABEL).append(label).append(' ');
        builder.append(KEY_VALUE).append(value).append(' ');
        builder.append(KEY_NONINTERACTION).append(nonInteractive).append(' ');
        applyMetadata(builder);

        ServiceProvider.get(LoggingService.class).log(Log.VERBOSE, TAG, builder);
    }

    /**
     * Example: trackScreen("Home") with no metadata logs "Screen:screenname: Home "; a non-null
     * trackedObject adds its toString text after that.
     */
    @Override
    public void trackScreen(@Nullable Object trackedObject, String screenName) {
        StringBuilder builder = new StringBuilder(KEY_PAGEVIEW);
        builder.append(KEY_SCREENNAME).append(screenName).append(' ');
        if (trackedObject != null) {
            builder.append(KEY_TRACKEDOBJECT).append(trackedObject.toString()).append(' ');
        }
        applyMetadata(builder);
        ServiceProvider.get(LoggingService.class).log(Log.VERBOSE, TAG, builder);
    }

    /**
     * Passes a null trackedObject, so the line has no trackedObject part.
     */
    @Override
    public void trackScreen(String screenName) {
        trackScreen(null, screenName);
    }

    @Override
    public void setDimension(int index, @NonNull String dimension) {
        mGlobalCustomDimensions.put(index, dimension);
    }

    @Override
    public void setUserId(@Nullable String userId) {
        // The change is logged before it is stored, and null drops the userId part from later
        // lines.
        ServiceProvider.get(LoggingService.class).log(Log.VERBOSE, TAG, "Setting userId to: "+userId);
        mUserId = userId;
    }

    /**
     * Automatically append previously set metadata to any tracking event.
     * @param builder builder to append to
     */
    private void applyMetadata(@NonNull StringBuilder builder) {
        if (mGlobalCustomDimensions != null) {
            // HashMap order is unspecified, so dimensions appear in no fixed order; index 3 set to
            // "pro" adds "dimension 3: pro ".
            for (Integer index : mGlobalCustomDimensions.keySet()) {
                builder.append(KEY_DIMENSION).append(index).append(": ");
                builder.append(mGlobalCustomDimensions.get(index)).append(' ');
            }
        }
        if (mUserId != null) {
            builder.append(KEY_USERID).append(mUserId).append(' ');
        }
    }

}
