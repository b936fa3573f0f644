/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android,
 * play-services-analytics), which Maven Central serves only as empty shells. An analytics service
 * is not rebuilt here: trackers keep the hits they are sent on this device and send them nowhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final Logger logger = new Logger() {
        private int logLevel = Logger.LogLevel.WARNING;

        @Override
        public void setLogLevel(int level) {
            logLevel = level;
        }

        @Override
        public int getLogLevel() {
            return logLevel;
        }
    };

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * The resource id names the tracker's configuration; the tracker is known by that id.
     */
    public Tracker newTracker(int configResId) {
        // The resource here only supplies the tracker's name, and its contents are never read. The
        // library reads the tracker's settings, including its tracking id, from that XML resource.
        String name = configResId != 0 ? context.getResources().getResourceEntryName(configResId) : "default";
        return new Tracker(name, logger);
    }

    static void log(Logger logger, String message) {
        if (logger.getLogLevel() <= Logger.LogLevel.VERBOSE) {
            Log.v("GAv4", message);
        }
    }
}
