/*
 * Elapsed-time clock with a settable offset and a blocking wait for it.
 */
package com.welrira;

public interface Clock {

    public void setOffset(long offsetMillis);

    public long elapsedSince(long systemTick);

    public void awaitOffset() throws InterruptedException;

}
