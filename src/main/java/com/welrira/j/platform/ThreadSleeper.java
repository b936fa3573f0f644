package com.welrira.j.platform;

import com.welrira.j.platform.api.ThreadApi;

/**
 * Thread.sleep behind ThreadApi, so sleeping can be replaced.
 */
public final class ThreadSleeper implements ThreadApi {

    @Override
    public final void sleep(long millis, int nanos) throws InterruptedException {
        // nanos must be between 0 and 999999, or Thread.sleep throws IllegalArgumentException.
        Thread.sleep(millis, nanos);
    }
}
