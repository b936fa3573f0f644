/*
 * Counts bytes read and written, both for the current session and as running totals across
 * sessions, and derives per-session averages from the totals. A bag restores all five counters and
 * toBag writes back the same five keys, so a saved object reloads unchanged. startSession moves to
 * a new session, the add methods grow both levels at once, and reset clears everything.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Per-session and cumulative byte counters. Every accessor and mutator synchronises on the
 * instance.
 */
public final class TransferStats implements PropertyBagProvider {
    /**
     * Number of sessions started. startSession adds one, and both averages divide by it.
     */
    private int sessionCount;
    /**
     * Bytes in the current session only. The value is narrowed to int on every add and zeroed by
     * startSession.
     */
    private int sessionInput;
    private int sessionOutput;
    /**
     * Bytes since the last reset, across all sessions. This is the numerator of the input average.
     */
    private long totalInput;
    private long totalOutput;

    public TransferStats(PropertyBag bag) {
        // Missing keys default to 0, so an older or partial bag still loads.
        this.sessionCount = intOrZero(bag.getInt("session.count"));
        this.sessionInput = intOrZero(bag.getInt("session.input"));
        this.sessionOutput = intOrZero(bag.getInt("session.output"));
        this.totalInput = longOrZero(bag.getLong("total.input"));
        this.totalOutput = longOrZero(bag.getLong("total.output"));
    }

    /**
     * The session input and output counters start at 0 here.
     */
    public TransferStats(int s, long l, long input) {
        // s sets the session count, l the total input and input the total output.
        this.sessionCount = s;
        this.totalInput = l;
        this.totalOutput = input;
    }

    /**
     * Unboxes a value read from the bag, mapping an absent (null) value to 0.
     */
    private static int intOrZero(Integer val) {
        return val != null ? val.intValue() : 0;
    }

    private static long longOrZero(Long l) {
        return l != null ? l.longValue() : 0;
    }

    /**
     * Uses the same keys the bag constructor reads, which keeps the two in step when a key is
     * renamed.
     */
    @Override
    public final synchronized PropertyBag toBag() {
        PropertyBag bag;
        bag = new PropertyBag();
        bag.putInt("session.count", this.sessionCount);
        bag.putInt("session.input", this.sessionInput);
        bag.putInt("session.output", this.sessionOutput);
        bag.putLong("total.input", this.totalInput);
        bag.putLong("total.output", this.totalOutput);
        return bag;
    }

    /**
     * Takes a field-by-field copy under this object's lock only. The source object is read without
     * taking its lock.
     */
    public final synchronized void copyFrom(TransferStats source) {
        this.sessionCount = source.sessionCount;
        this.sessionInput = source.sessionInput;
        this.sessionOutput = source.sessionOutput;
        this.totalInput = source.totalInput;
        this.totalOutput = source.totalOutput;
    }

    public final synchronized int getSessionInput() {
        return this.sessionInput;
    }

    public final synchronized int getSessionOutput() {
        return this.sessionOutput;
    }

    public final synchronized long getTotalInput() {
        return this.totalInput;
    }

    public final synchronized long getTotalOutput() {
        return this.totalOutput;
    }

    /**
     * Returns null when there are no sessions, to avoid dividing by zero. Integer division
     * truncates: 1000 bytes over 3 sessions gives 333.
     */
    public final synchronized Long getAverageInput() {
        return this.sessionCount <= 0 ? null : this.totalInput / (long) this.sessionCount;
    }

    /**
     * Same rule as the input average: a count of 0 or below gives null. For example, 900 bytes
     * over 4 sessions gives 225.
     */
    public final synchronized Long getAverageOutput() {
        return this.sessionCount <= 0 ? null : this.totalOutput / (long) this.sessionCount;
    }

    public final synchronized void addInput(long bytes) {
        // The session counter is an int, so the sum is done as a long and then narrowed. A total
        // past Integer.MAX_VALUE wraps, while the long total keeps counting.
        this.sessionInput = (int) (((long) this.sessionInput) + bytes);
        this.totalInput += bytes;
    }

    public final synchronized void addOutput(long bytes) {
        // Example: with sessionOutput at Integer.MAX_VALUE, adding 1 makes it Integer.MIN_VALUE,
        // while totalOutput simply grows by 1.
        this.sessionOutput = (int) (((long) this.sessionOutput) + bytes);
        this.totalOutput += bytes;
    }

    /**
     * Increments the session count and zeroes only the session counters. The totals keep
     * accumulating.
     */
    public final synchronized void startSession() {
        this.sessionCount++;
        this.sessionInput = 0;
        this.sessionOutput = 0;
    }

    /**
     * Unlike startSession, this also clears the session count and the totals, so both averages
     * return null until the next startSession.
     */
    public final synchronized void reset() {
        this.sessionCount = 0;
        this.sessionInput = 0;
        this.sessionOutput = 0;
        this.totalInput = 0;
        this.totalOutput = 0;
    }
}
