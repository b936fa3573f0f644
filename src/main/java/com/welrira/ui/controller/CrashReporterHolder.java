/*
 * Supplies a crash reporter through the provider interface by handing back the instance held in
 * its private field.
 */
package com.welrira.ui.controller;

import com.welrira.crash.CrashReporter;
import com.welrira.crash.CrashReporterProvider;

public final class CrashReporterHolder implements CrashReporterProvider {
    private CrashReporter reporter;

    @Override
    public final CrashReporter getReporter() {
        return this.reporter;
    }
}
