// Stand-in for the sign-in SDK's (Gigya) parameter and data object, not served by any registry here:
// a map of keys to values, nested objects included.
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

public class GSObject {
    private final JSONObject json;

    public GSObject() {
        this(new JSONObject());
    }

    GSObject(JSONObject json) {
        this.json = json;
    }

    public void put(String key, String value) {
        putValue(key, value);
    }

    public void put(String key, GSObject value) {
        putValue(key, value.json);
    }

    private void putValue(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The nested object under the key; an empty one when there is none.
     */
    public GSObject getObject(String key) {
        JSONObject nested = json.optJSONObject(key);
        return new GSObject(nested != null ? nested : new JSONObject());
    }

    public String getString(String key, String defaultValue) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
