// Stand-in for the analytics tracker SDK (its classes are not served by any registry here): it
// hands out trackers that write their hits to the Android log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        // hits are logged at once
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
