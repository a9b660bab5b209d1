// Stand-in for com.branovex.abr.gen.Configuration (settings of the SDK's common ABR library): only the members that the first-commit files call.
package com.branovex.abr.gen;

import java.util.HashMap;
import java.util.Map;

public class Configuration {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    String get(String key, String fallback) {
        String v = values.get(key);
        return v != null ? v : fallback;
    }
}
