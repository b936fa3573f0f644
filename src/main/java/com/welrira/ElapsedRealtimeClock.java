/*
 * Clock over SystemClock.elapsedRealtime plus an offset; setOffset wakes threads blocked in
 * awaitOffset, which returns once the offset is nonzero.
 */
package com.welrira;

import android.os.SystemClock;

public final class ElapsedRealtimeClock implements Clock {
    private volatile long offset;

    @Override
    public final synchronized void setOffset(final long offset) {
        this.offset = offset;
        this.notifyAll();
    }

    @Override
    public final long elapsedSince(final long time) {
        // For example, realtime 10000, offset 500 and time 9000 give 1500.
        return SystemClock.elapsedRealtime() + this.offset - time;
    }

    @Override
    public final synchronized void awaitOffset() throws InterruptedException {
        while (this.offset == 0)
            this.wait();
    }

}
