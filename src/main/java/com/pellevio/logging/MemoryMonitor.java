/*
 * Background thread that, every gcPeriod milliseconds, optionally requests a garbage collection,
 * prints a one-line heap summary to standard output and then runs an optional callback. It loops
 * until interrupted, and it notices the interrupt only through its sleep. The static
 * getMemoryStats builds the summary from Runtime figures and can be called on its own.
 */
package com.pellevio.logging;

import com.welrira.utils.Formatter;

/**
 * Memory monitor thread, periodically collects VM memory statistics and runs the associated {@link Runnable}. Thread
 * exits, when interrupted.
 * 
 */
public class MemoryMonitor extends Thread {
    /**
     * Sleep time in milliseconds, passed straight to Thread.sleep; a negative value makes sleep
     * throw IllegalArgumentException, which ends the thread.
     */
    private long gcPeriod;
    private boolean withGcCalls;
    private final Runnable additional;

    public MemoryMonitor(long gcPeriod, boolean withGcCalls, Runnable additional) {
        super("MemoryMonitorThread");
        this.gcPeriod = gcPeriod;
        this.withGcCalls = withGcCalls;
        this.additional = additional;
    }

    @Override
    public void run() {
        String gcto = null;
        while (true) {
            try {
                // An interrupt raised while the callback runs leaves the flag set, so this sleep
                // throws at once and the loop still exits.
                Thread.sleep(gcPeriod);
            } catch (InterruptedException e) {
                break;
            }
            if (withGcCalls) {
                System.gc();
            }
            String msg = getMemoryStats(withGcCalls);
            System.out.println(msg);
            if (msg.equals(gcto)) {
                msg = gcto;
            }
            if (additional != null) {
                additional.run();
                gcto = msg;
            } else {
                gcto = msg;
            }
        }
    }

    /**
     * Used memory is total minus free heap: with total 256 MB and free 64 MB the line reports 192
     * MB used. Passing true requests a collection before reading the figures.
     */
    public static String getMemoryStats(boolean gc) {
        if (gc) {
            System.gc();
        }
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        StringBuilder msg = new StringBuilder("Used: ");
        Formatter.appendByteSize(msg, total - free, ".").append(", free: ");
        Formatter.appendByteSize(msg, free, ".").append(", total: ");
        Formatter.appendByteSize(msg, total, ".").append(", max: ");
        // maxMemory reports Long.MAX_VALUE when the VM has no limit.
        return Formatter.appendByteSize(msg, runtime.maxMemory(), ".").toString();
    }

}
