// Stand-in for the analytics tracker SDK's hit builders: each builds the map of hit parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds analytics hit parameter maps: each builder seeds the hit type under "&t", its setters add
 * keyed fields and chain, and build returns a copy of the map.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder() {
            mHit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("&ev", Long.toString(value));
            return this;
        }

        public EventBuilder setNonInteraction(boolean nonInteraction) {
            mHit.put("&ni", nonInteraction ? "1" : "0");
            return this;
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            mHit.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }

    public static class AppViewBuilder {
        private final Map<String, String> mHit = new HashMap<>();

        public AppViewBuilder() {
            mHit.put("&t", "screenview");
        }

        public AppViewBuilder setCustomDimension(int index, String dimension) {
            mHit.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }
}
