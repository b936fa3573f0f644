package com.welrira.j.platform.api;

/**
 * Monotonic time and wall-clock time.
 */
public interface ClockApi {

    long nanoTime();

    long currentTimeMillis();

}
