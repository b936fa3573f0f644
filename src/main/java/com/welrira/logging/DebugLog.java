/*
 * Picks one DebugLog implementation by reflection when the class loads, and get and getInstance
 * both return that same object. The static switches isEnabled and isDebugEnabled are fixed to
 * false, and trace and reportFailure have empty bodies, so the chosen instance never affects what
 * those static methods do. NoOpLog is the fallback instance and has no behaviour of its own.
 */
package com.welrira.logging;

public abstract class DebugLog {

    /**
     * Chosen once when the class loads.
     */
    private static final DebugLog impl = createImpl();

    // Uses the full implementation when it is present in the build, otherwise a no-op one.
    private static DebugLog createImpl() {
        Class<?> clz;
        try {
            // Looked up by name, so this code compiles whether or not that class exists in the
            // build.
            clz = Class.forName("com.welrira.logging.c");
        } catch (ClassNotFoundException cnfe) {
            return new NoOpLog();
        }
        try {
            // Needs an accessible no-arg constructor; any instantiation failure is fatal rather
            // than falling back to no-op.
            return (DebugLog) clz.newInstance();
        } catch (Exception e) {
            // Because this runs during static initialisation, the first use of DebugLog fails with
            // ExceptionInInitializerError and later uses fail with NoClassDefFoundError.
            throw new RuntimeException(e);
        }
    }

    public static DebugLog get() {
        return impl;
    }

    public static boolean isDebugEnabled() {
        return isEnabled();
    }

    /**
     * Traces nothing, as logging is always off (see isEnabled).
     */
    public static void trace() {
    }

    /**
     * Always reports logging as off, whichever implementation is loaded.
     */
    public static final boolean isEnabled() {
        return false;
    }

    public static final DebugLog getInstance() {
        return impl;
    }

    /**
     * Marks a failure in the debug log. The log is always off (see isEnabled), so nothing is
     * written.
     */
    public static final void reportFailure() {
    }

    private static final class NoOpLog extends DebugLog {

        private NoOpLog() {
        }

    }

}
