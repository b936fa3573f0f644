/*
 * Single callback for reporting a caught exception along with its thread, process id and display
 * type.
 */
package com.welrira.crash;

/**
 * Takes crashes caught inside the app (for example by the map renderer) and reports them.
 */
public interface CrashReporter {

    void reportCrash(Thread thread, Exception exception, int processId, CrashReportType type);
}
