/*
 * Sends event and screen hits to a Google Analytics tracker and attaches the same set of global
 * custom dimensions to every hit. The constructor only stores the context and the property id. The
 * tracker is created in init, so init must run before any trackEvent, trackScreen or setUserId
 * call, because each of them dereferences mTracker. setDimension fills a lazily created map from
 * index to value, and both addGlobalDimensionsToBuilder overloads copy that map into each builder
 * just before the hit is sent.
 */
package co.selrania.android.serviceprovider.googleanalytics;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.serviceprovider.core.analytics.AnalyticsService;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsV4Service implements AnalyticsService {

    /**
     * Null until init runs; every send and setUserId call goes through it.
     */
    private Tracker mTracker;
    private Context mContext;
    private String mGaId;
    /**
     * Holds the last value passed to setUserId as given, including null.
     */
    @Nullable
    private String userId;

    /**
     * Created on the first setDimension call; while it is null, no dimensions are added to hits.
     */
    @Nullable
    private HashMap<Integer, String> mGlobalCustomDimensions;

    public AnalyticsV4Service(@NonNull Context context, @NonNull String gaId) {
        this.mContext = context;
        this.mGaId = gaId;
    }

    @Override
    public void init(@NonNull Context context) {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(mContext);
        // Queued hits are dispatched every 30 seconds rather than on each send.
        ga.setLocalDispatchPeriod(30);
        // Each init call creates a new tracker and replaces the previous one.
        mTracker = ga.newTracker(mGaId);
    }

    @Override
    public void trackEvent(String category, String action) {
        // Dimensions are added after the core fields and before build, so each hit carries the
        // dimension values current at send time.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        addGlobalDimensionsToBuilder(eventBuilder);
        mTracker.send(eventBuilder.build());
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
        addGlobalDimensionsToBuilder(eventBuilder);
        mTracker.send(eventBuilder.build());
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value);
        addGlobalDimensionsToBuilder(eventBuilder);
        mTracker.send(eventBuilder.build());
    }

    @Override
    public void trackEvent(String category, String action, String label,
                           boolean nonInteraction) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setNonInteraction(nonInteraction);
        addGlobalDimensionsToBuilder(eventBuilder);
        mTracker.send(eventBuilder.build());
    }

    @Override
    public void trackEvent(String category, String action, String label, long value,
                           boolean nonInteraction) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).setNonInteraction(nonInteraction);
        addGlobalDimensionsToBuilder(eventBuilder);
        mTracker.send(eventBuilder.build());
    }

    @Override
    public void trackScreen(@Nullable Object potentialActivity, String screenName) {
        // The screen name is set on the tracker itself, so it stays on later hits from this
        // tracker until the next trackScreen call.
        mTracker.setScreenName(screenName);
        HitBuilders.AppViewBuilder eventBuilder = new HitBuilders.AppViewBuilder();
        addGlobalDimensionsToBuilder(eventBuilder);
        mTracker.send(eventBuilder.build());
    }

    @Override
    public void trackScreen(String screenName) {
        // Delegates with no activity, so both overloads send the same screen hit.
        trackScreen(null, screenName);
    }

    @Override
    public void setDimension(@IntRange(from = 1) int index, @Nullable String value) {
        if (mGlobalCustomDimensions == null) {
            mGlobalCustomDimensions = new HashMap<>();
        }
        // A repeated index replaces the earlier value. A null value stays in the map but is
        // skipped when hits are built, so that dimension stops being sent.
        mGlobalCustomDimensions.put(index, value);
    }

    @Override
    public void setUserId(@Nullable String value) {
        userId = value;
        // A null id is turned into an empty string before it is set as the client id.
        mTracker.setClientId(userId == null ? "" : userId);
    }

    /**
     * Copies every non-null global dimension onto an event hit; entries whose value is null are
     * left off.
     */
    private void addGlobalDimensionsToBuilder(@NonNull HitBuilders.EventBuilder builder) {
        if (mGlobalCustomDimensions == null) {
            return;
        }
        for (int index : mGlobalCustomDimensions.keySet()) {
            String value = mGlobalCustomDimensions.get(index);

            if (value != null) {
                builder.setCustomDimension(index, value);
            }
        }
    }

    /**
     * Does the same copy as the event overload, but for screen-view hits, which use a separate
     * builder type and so need their own overload.
     */
    private void addGlobalDimensionsToBuilder(@NonNull HitBuilders.AppViewBuilder builder) {
        if (mGlobalCustomDimensions == null) {
            return;
        }
        for (int index : mGlobalCustomDimensions.keySet()) {
            String value = mGlobalCustomDimensions.get(index);

            if (value != null) {
                builder.setCustomDimension(index, value);
            }
        }
    }
}
