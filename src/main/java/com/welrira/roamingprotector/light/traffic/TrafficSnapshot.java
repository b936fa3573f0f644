/*
 * Captures three byte counters, for a uid, for mobile interfaces and for all interfaces, together
 * with the time the snapshot was built. writeJson nests each counter's own JSON under "uid",
 * "mobile" and "total" and adds the timestamp. Equality and hashing cover all three counters and
 * the timestamp.
 */
package com.welrira.roamingprotector.light.traffic;

import android.util.JsonWriter;

import java.io.IOException;

public final class TrafficSnapshot implements JsonSerializable {

    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis at construction; it is
     * written to JSON but has no getter.
     */
    private final long timestamp;

    public final TrafficCounter uidStats;
    public final TrafficCounter mobileStats;
    public final TrafficCounter totalStats;

    public TrafficSnapshot(
            TrafficCounter uidStats,
            TrafficCounter mobileStats,
            TrafficCounter totalStats) {
        this.uidStats = uidStats;
        this.mobileStats = mobileStats;
        this.totalStats = totalStats;
        timestamp = System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    @Override
    public final JsonWriter writeJson(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("uid");
        // Each counter writes into the same writer right after its name, so the counters must be
        // non-null here, even though equals and hashCode accept nulls.
        uidStats.writeJson(jsonWriter);
        jsonWriter.name("mobile");
        mobileStats.writeJson(jsonWriter);
        jsonWriter.name("total");
        totalStats.writeJson(jsonWriter);
        jsonWriter.name("timestamp").value(timestamp);
        jsonWriter.endObject();

        return jsonWriter;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrafficSnapshot that = (TrafficSnapshot) o;

        // Two snapshots with equal counters still differ if they were built in different
        // milliseconds.
        if (timestamp != that.timestamp) return false;
        if (uidStats != null ? !uidStats.equals(that.uidStats) : that.uidStats != null)
            return false;
        if (mobileStats != null ? !mobileStats.equals(that.mobileStats) : that.mobileStats != null)
            return false;
        if (totalStats != null ? !totalStats.equals(that.totalStats) : that.totalStats != null)
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = uidStats != null ? uidStats.hashCode() : 0;
        result = 31 * result + (mobileStats != null ? mobileStats.hashCode() : 0);
        result = 31 * result + (totalStats != null ? totalStats.hashCode() : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
