/*
 * Holds one light reading (its time, level, a type code and a confidence value) and gives the
 * nested day, night and unknown states fixed integer codes 0, 1 and 2. Equality and hashing use
 * type, level and confidence only, so two readings taken at different times compare equal.
 */
package com.welrira.light.daynightdetector.data;

public final class LightDataEntry {

    public enum DayTime {

        DAY(0), NIGHT(1), UNKNONW(2);

        public final int code;

        DayTime(int code) {
            this.code = code;
        }

    }

    private long timestamp;
    public long lightLevel;
    public int type;
    public int confidence;

    public LightDataEntry(long timestamp, long lightLevel, int confidence) {
        // Delegates to the full constructor with type 1.
        this(timestamp, lightLevel, 1, confidence);
    }

    public LightDataEntry(long timestamp, long lightLevel, int type, int confidence) {
        this.timestamp = timestamp;
        this.lightLevel = lightLevel;
        this.type = type;
        this.confidence = confidence;
    }

    @Override
    public final String toString() {
        return type + ": " + lightLevel + " t=" + timestamp + " d=" + confidence;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LightDataEntry)) return false;
        final LightDataEntry other = (LightDataEntry) o;
        if (this.type != other.type) return false;
        if (this.lightLevel != other.lightLevel) return false;
        if (confidence != other.confidence) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = type;
        // Folds the 64-bit level into an int by XOR of its high and low halves, matching how
        // Long.hashCode combines them.
        result = 31 * result + (int) (lightLevel ^ (lightLevel >>> 32));
        result = 31 * result + confidence;
        return result;
    }
}
