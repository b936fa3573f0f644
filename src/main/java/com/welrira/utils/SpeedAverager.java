/*
 * Keeps the last capacity speed samples and their timestamps in a ring buffer with running sums,
 * and derives an average from the sums. Both methods are synchronized, so samples can be added and
 * read from different threads.
 */
package com.welrira.utils;

public final class SpeedAverager {

    private final int capacity;
    private double[] values;
    private long[] timestamps;
    private int index;
    private double sum;
    private long sumTime;
    private int count;
    private long lastTimestamp;

    public SpeedAverager(int windowWidth) {
        // At least one slot, so the modulo in add never divides by zero.
        capacity = Math.max(1, windowWidth);
        values = new double[this.capacity];
        timestamps = new long[this.capacity];
    }

    public synchronized float getAverageSpeed() {
        // 1000 times the speed sum over the sum of stored timestamps, 12 while that sum is 0, and
        // never below 1. Example: speeds 10 and 20 at times 1000 and 3000 give 30000 / 4000 = 7.5.
        return (float) Math.max(1, (sumTime == 0 ? 12 : ((1000 * sum) / sumTime)));
    }

    public synchronized void add(long time, double speed) {
        // A repeat of the previous timestamp is dropped; since lastTimestamp starts at 0, a first
        // sample at time 0 is dropped too.
        if (time == lastTimestamp) {
            return;
        }

        // Once full, the slot about to be overwritten leaves the sums, so they cover only stored
        // samples.
        if (count == capacity) {
            sum -= values[index];
            sumTime -= timestamps[index];
        } else {
            count++;
        }

        sum += speed;
        sumTime += time;
        values[index] = speed;
        timestamps[index] = time;
        index = (index + 1) % capacity;
        lastTimestamp = time;
    }

}
