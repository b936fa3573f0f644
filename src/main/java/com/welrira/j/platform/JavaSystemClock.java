/*
 * Implements ClockApi by passing both calls straight to System. It holds no state, so one instance
 * can be shared.
 */
package com.welrira.j.platform;

import com.welrira.j.platform.api.ClockApi;

/**
 * System clock behind ClockApi, so it can be replaced where time is faked.
 */
public final class JavaSystemClock implements ClockApi {

    @Override
    public final long nanoTime() {
        // Monotonic, and only useful for measuring intervals.
        return System.nanoTime();
    }

    @Override
    public final long currentTimeMillis() {
        // Wall-clock time, which can jump when the system clock is changed.
        return System.currentTimeMillis();
    }
}
