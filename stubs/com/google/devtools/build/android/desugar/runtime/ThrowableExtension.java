/*
 * Stand-in for com.google.devtools.build.android.desugar.runtime.ThrowableExtension (the runtime
 * that the desugar tool puts into a build, never published): it prints the stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintWriter;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    /**
     * The desugar runtime's addSuppressed and getSuppressed are absent here.
     */
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, PrintWriter writer) {
        throwable.printStackTrace(writer);
    }
}
