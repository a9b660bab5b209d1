// Stand-in for the analytics tracker SDK's tracker: it keeps the fields set on it, with a random
// client id from the start, and writes each hit, merged with those fields, to the Android log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tracker {
    private final Map<String, String> mFields = new HashMap<>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
        mFields.put("&cid", UUID.randomUUID().toString());
    }

    public void setScreenName(String screenName) {
        mFields.put("&cd", screenName);
    }

    public void setClientId(String clientId) {
        mFields.put("&cid", clientId);
    }

    public String get(String key) {
        return mFields.get(key);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(mFields);
        merged.putAll(hit);
        Log.i("Tracker", merged.toString());
    }
}
