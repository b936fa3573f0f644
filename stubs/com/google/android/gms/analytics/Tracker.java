/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android). No hit
 * leaves the device: each hit gets the tracker's own fields and is written to the analytics log.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String name;
    private final Logger logger;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String name, Logger logger) {
        this.name = name;
        this.logger = logger;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        GoogleAnalytics.log(logger, "Hit for tracker " + name + ": " + hit);
    }
}
