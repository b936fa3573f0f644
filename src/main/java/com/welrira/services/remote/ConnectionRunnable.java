/*
 * Combines connection management with Runnable, so one object can be both managed and run.
 */
package com.welrira.services.remote;

public interface ConnectionRunnable extends ConnectionManager, Runnable {
}
