/*
 * Holds mutable received and sent byte counts, writes them as a JSON object with "in" and "out"
 * fields, and compares and hashes by both counts.
 */
package com.welrira.roamingprotector.light.traffic;

import android.util.JsonWriter;

import java.io.IOException;

public class TrafficCounter implements TrafficCounters, JsonSerializable {

    public long rxBytes = 0L;
    public long txBytes = 0L;

    public TrafficCounter() {}

    public TrafficCounter(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }

    /**
     * Copies both counts, so later changes to either counter leave the other unchanged.
     */
    public TrafficCounter(TrafficCounter trafficCounter) {
        this.rxBytes = trafficCounter.rxBytes;
        this.txBytes = trafficCounter.txBytes;
    }

    @Override
    public final JsonWriter writeJson(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();

        jsonWriter.name("in").value(rxBytes);
        jsonWriter.name("out").value(txBytes);

        jsonWriter.endObject();

        return jsonWriter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a subclass instance never equals a plain TrafficCounter with the same
        // counts.
        if (o == null || getClass() != o.getClass()) return false;

        TrafficCounter that = (TrafficCounter) o;

        if (rxBytes != that.rxBytes) return false;
        if (txBytes != that.txBytes) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each long's high 32 bits into its low 32 bits before combining the two.
        int result = (int) (rxBytes ^ (rxBytes >>> 32));
        result = 31 * result + (int) (txBytes ^ (txBytes >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public final long getRxBytes() {
        return rxBytes;
    }

    @Override
    public final long getTxBytes() {
        return txBytes;
    }

    /**
     * Sum of both directions, so rx 1500 and tx 500 give 2000.
     */
    public final long getTotal() {
        return rxBytes + txBytes;
    }
}
