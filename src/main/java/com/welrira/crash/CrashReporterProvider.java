/*
 * Lookup point for the active crash reporter; callers must handle a null result.
 */
package com.welrira.crash;

/**
 * Gives the current crash reporter, or null while none is available.
 */
public interface CrashReporterProvider {

    CrashReporter getReporter();
}
