/*
 * Reports a change of a boolean value at most once per interval.
 */
package com.welrira.utils;

public final class ToggleIntervalTimer extends IntervalTimer {
    private Boolean lastValue;
    
    public ToggleIntervalTimer(final long intervalMs) {
        super(intervalMs);
    }
    
    public final synchronized boolean updateIfChanged(final boolean value) {
        // hasElapsed runs first and restarts the interval whenever it has passed, even when the
        // value is unchanged.
        final boolean changed = super.hasElapsed() && (this.lastValue == null || this.lastValue != value);
        if (changed) {
            this.lastValue = value;
        }
        return changed;
    }
}
