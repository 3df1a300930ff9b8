// Stand-in for Google Analytics' HitBuilders: each builder makes the map of one hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * These readable keys differ from the SDK's hit parameter keys, such as "&t" for the hit type.
     */
    static final String HIT_TYPE = "hitType";
    static final String SCREEN_NAME = "screenName";
    private static final String CATEGORY = "category";
    private static final String ACTION = "action";
    private static final String LABEL = "label";

    /** A screen view of the tracker's current screen. */
    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }

    /** An event; values left unset stay out of the hit. */
    public static class EventBuilder {

        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder() {
            mHit.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            return set(CATEGORY, category);
        }

        public EventBuilder setAction(String action) {
            return set(ACTION, action);
        }

        public EventBuilder setLabel(String label) {
            return set(LABEL, label);
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }

        private EventBuilder set(String key, String value) {
            if (value != null) {
                mHit.put(key, value);
            }
            return this;
        }
    }
}
