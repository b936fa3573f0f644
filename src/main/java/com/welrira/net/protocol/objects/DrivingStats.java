/*
 * Accumulates trip statistics (distance, top speed, non-idle driving time and total elapsed time)
 * and converts them to and from a PropertyBag under dotted keys. Callers feed each leg through
 * addSegment and each speed sample through updateTopSpeed. getAverageSpeed then divides the stored
 * distance by whichever time total is chosen. reset and copyFrom change the same instance in
 * place, so every holder of a reference sees the new values.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class DrivingStats implements PropertyBagProvider {
    double distance;
    private long drivingTime;
    float topSpeed;
    private long totalTime;

    private DrivingStats() {
    }

    public DrivingStats(double distance, float topSpeed, long drivingTime, long totalTime) {
        this.distance = distance;
        this.topSpeed = topSpeed;
        this.drivingTime = drivingTime;
        this.totalTime = totalTime;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag s = new PropertyBag();
        s.putDouble("distance", this.distance);
        s.putFloat("top.speed", this.topSpeed);
        s.putLong("driving.time", this.drivingTime);
        s.putLong("total.time", this.totalTime);
        return s;
    }

    public final void copyFrom(DrivingStats stats) {
        this.distance = stats.distance;
        this.topSpeed = stats.topSpeed;
        this.drivingTime = stats.drivingTime;
        this.totalTime = stats.totalTime;
    }

    private DrivingStats(PropertyBag bag) {
        this.distance = bag.getDouble("distance");
        this.topSpeed = bag.getFloat("top.speed");
        this.drivingTime = bag.getLong("driving.time");
        this.totalTime = bag.getLong("total.time");
    }

    public static DrivingStats fromBag(PropertyBag bag) {
        // A null bag yields an all-zero instance instead of null, so callers always receive an
        // object they can add to.
        return bag != null ? new DrivingStats(bag) : new DrivingStats();
    }

    public final void reset() {
        this.distance = 0;
        this.topSpeed = 0;
        this.drivingTime = 0;
        this.totalTime = 0;
    }

    /**
     * Non-positive distance or duration is ignored, so totals never shrink here; idle time counts
     * toward totalTime only, so drivingTime is never larger than totalTime.
     */
    public final void addSegment(double metersDistance, long millis, boolean idle) {
        if (metersDistance > 0) {
            this.distance += metersDistance;
        }
        if (millis > 0) {
            if (!idle) {
                this.drivingTime += millis;
            }
            this.totalTime += millis;
        }
    }

    public final void updateTopSpeed(float kph) {
        // Keeps a running maximum that only goes back down through reset or copyFrom.
        this.topSpeed = Math.max(kph, this.topSpeed);
    }

    public final float getAverageSpeed(boolean includeIdleTime) {
        long timeUnit = getTime(includeIdleTime);
        // Meters divided by milliseconds, times 3600, gives km/h: 1000 m over 60000 ms gives
        // 1000*3600/60000 = 60. A zero time returns 0 rather than dividing by zero.
        return (float) (timeUnit > 0 ? (this.distance * 3600.0d) / ((double) timeUnit) : 0);
    }

    public final long getTime(boolean includeIdleTime) {
        return includeIdleTime ? this.totalTime : this.drivingTime;
    }
}
