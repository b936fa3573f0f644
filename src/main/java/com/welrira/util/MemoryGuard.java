/*
 * check is the only entry point. isLow compares freeBytes against a sixteenth of the maximum heap,
 * and check calls System.gc at most once before measuring again and throwing.
 */
package com.welrira.util;

import java.io.IOException;

/**
 * Checked before large tables are allocated from a stream: when the heap is nearly full it
 * collects garbage once, and if that frees too little it fails the read with an IOException
 * instead of letting the allocation run out of memory.
 */
public final class MemoryGuard {

    /** The share of the maximum heap that must stay free (1/16). */
    private static final int FREE_SHARE_SHIFT = 4;

    private MemoryGuard() {
    }

    public static void check() throws IOException {
        if (isLow()) {
            System.gc();
            if (isLow()) {
                Runtime runtime = Runtime.getRuntime();
                throw new IOException("Low memory: " + freeBytes(runtime) + " of " + runtime.maxMemory() + " bytes free");
            }
        }
    }

    private static boolean isLow() {
        Runtime runtime = Runtime.getRuntime();
        // Example: with a 256 MB maximum heap the limit is 16 MB, so memory counts as low once
        // less than 16 MB can still be allocated.
        return freeBytes(runtime) < (runtime.maxMemory() >> FREE_SHARE_SHIFT);
    }

    private static long freeBytes(Runtime runtime) {
        // Memory not yet taken from the system counts as free, up to the maximum heap.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
