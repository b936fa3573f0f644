/*
 * Stand-in for com.google.android.gms.analytics.Logger (Google Analytics for Android): the log
 * level of the analytics stand-in (see GoogleAnalytics).
 */
package com.google.android.gms.analytics;

public interface Logger {
    void setLogLevel(int level);

    int getLogLevel();

    /**
     * The library's INFO and ERROR levels are absent here.
     */
    final class LogLevel {
        public static final int VERBOSE = 0;
        public static final int WARNING = 2;

        private LogLevel() {
        }
    }
}
