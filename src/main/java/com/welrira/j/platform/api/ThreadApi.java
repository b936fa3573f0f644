package com.welrira.j.platform.api;

/**
 * Sleeps the current thread; interruption surfaces as InterruptedException.
 */
public interface ThreadApi {

    void sleep(long millis, int nanos) throws InterruptedException;

}
