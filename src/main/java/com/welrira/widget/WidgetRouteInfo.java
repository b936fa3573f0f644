/*
 * Value object for one widget route: travel time text, description text and a timestamp in
 * elapsedRealtime milliseconds. Objects built from a server reply hold timestamp 0 until
 * updateTimestamp is called. fromCursor restores all three values from one cached row.
 */
package com.welrira.widget;

import android.database.Cursor;
import android.os.SystemClock;

import com.welrira.o.sync.WidgetRouteInfoSchema;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WidgetRouteInfo {
    final String travelTime;
    final String description;
    /**
     * elapsedRealtime restarts at boot, so stored values compare only within one boot, and 0 means
     * never stamped.
     */
    private long timestamp;

    public WidgetRouteInfo(String travelTime, String desc) {
        this.travelTime = travelTime;
        this.description = desc;
    }

    private WidgetRouteInfo(String travelTime, String description, long timestamp) {
        this(travelTime, description);
        this.timestamp = timestamp;
    }

    public final void updateTimestamp() {
        this.timestamp = SystemClock.elapsedRealtime();
    }

    public final String getTravelTime() {
        return this.travelTime;
    }

    public final String getDescription() {
        return this.description;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final String toString() {
        return "WidgetRouteInfo {travelTime=\'" + this.travelTime + '\'' + ", description=\'" + this.description + '\'' + ", time=" + this.timestamp + '}';
    }

    @Nullable
    public static WidgetRouteInfo fromCursor(@NotNull Cursor cursor) {
        // More than one row for a key throws, zero rows return null, and one row becomes a new
        // instance. Columns are found by the names WidgetRouteInfoSchema returns.
        if(cursor.getCount() > 1) {
            throw new IllegalStateException("Too much rows with same key!!!");
        }

        WidgetRouteInfo result = null;

        if(cursor.moveToFirst()) {
            WidgetRouteInfoSchema schema = WidgetRouteInfoSchema.INSTANCE;
            String time = cursor.getString(cursor.getColumnIndex(WidgetRouteInfoSchema.getTravelTimeColumn()));
            schema = WidgetRouteInfoSchema.INSTANCE;
            String desc = cursor.getString(cursor.getColumnIndex(WidgetRouteInfoSchema.getDescColumn()));
            schema = WidgetRouteInfoSchema.INSTANCE;
            long timestamp = cursor.getLong(cursor.getColumnIndex(WidgetRouteInfoSchema.getTimestampColumn()));
            result = new WidgetRouteInfo(time, desc, timestamp);
        }

        return result;
    }
}
