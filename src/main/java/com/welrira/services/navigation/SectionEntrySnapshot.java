/*
 * Records an entry into a section: warning id, timestamp, distance already passed and an along
 * flag. The values round-trip through JSON under the keys id, timestamp, dst and along.
 */
package com.welrira.services.navigation;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public final class SectionEntrySnapshot {

    public final long warningId;
    public final long timestamp;
    /**
     * Package-private field that RoutePath.locate adds to the distance it measures.
     */
    final double dstPassed;
    public final boolean along;

    public SectionEntrySnapshot(long warningId, long timestamp, double dstPassed, boolean along) {
        this.warningId = warningId;
        this.timestamp = timestamp;
        this.dstPassed = dstPassed;
        this.along = along;
    }

    /**
     * Returns null when the text isn't valid JSON or lacks id, timestamp or dst; a missing along
     * defaults to true.
     */
    public static SectionEntrySnapshot fromJson(String json) {
        SectionEntrySnapshot result = null;
        try {
            JSONObject o = new JSONObject(json);

            final long warningId = o.getLong("id");
            final long timestamp = o.getLong("timestamp");
            final double dstPassed = o.getDouble("dst");
            final boolean along = o.optBoolean("along", true);

            result = new SectionEntrySnapshot(warningId, timestamp, dstPassed, along);
        } catch (JSONException je) {
            ThrowableExtension.printStackTrace(je);
        }
        return result;
    }

    /**
     * Returns null if serialization fails, which org.json does for a NaN or infinite dst.
     */
    public final String toJson() {
        String ret = null;
        try {
            JSONObject o = new JSONObject();
            o.put("id", this.warningId);
            o.put("timestamp", this.timestamp);
            o.put("dst", this.dstPassed);
            o.put("along", this.along);

            ret = o.toString();
        } catch (JSONException je) {
            ThrowableExtension.printStackTrace(je);
        }
        return ret;
    }

    @Override
    public final String toString() {
        return "SectionEntrySnapshot {" +
                "warningId=" + warningId +
                ", timestamp=" + timestamp +
                ", dstPassed=" + dstPassed +
                '}';
    }
}
