/*
 * Turns location updates into current speed, odometer totals and averaged speed, with the odometer
 * state saved through RouteStore. A fix feeds the odometers and the two averagers only if it is
 * marked better, has accuracy of 50 m or better (or none reported), a known speed under 300 km/h
 * and a distance under 2000 m; other fixes only update the shown speed. Listeners are told of
 * changes at most every 15 seconds from location updates, and at once on restart, stop or load.
 * getVolume reports the long averager's average speed.
 */
package com.welrira.services.core;

import android.os.SystemClock;

import com.welrira.logging.DebugLog;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.Odometers;
import com.welrira.services.location.LocationUpdateListener;
import com.welrira.utils.SpeedAverager;

public class DrivingStatsManager extends RouteStore implements LocationUpdateListener, VolumeProvider {
    private static final String TAG = DrivingStatsManager.class.getSimpleName();
    public final SpeedAverager shortFilter = new SpeedAverager(5);
    private final SpeedAverager longFilter = new SpeedAverager(600);
    LocationInfo lastLocation;
    private long lastLocationTime;
    private long lastUpdateTime;
    private float previousSpeed;
    public float speed;
    Odometers stats;

    public DrivingStatsManager(StoreListener storeListener, PropertyBag sharedPreferences) {
        super(storeListener);
        this.stats = new Odometers(sharedPreferences);
    }

    @Override
    protected final PropertyBagProvider currentState() {
        return this.stats;
    }

    @Override
    public final void onLocationUpdate(boolean isBetter, LocationInfo location, float distance) {
        boolean newSegment = false;
        Float kmh = location.speedKmh();
        if (isBetter) {
            Float accuracy = location.getAccuracy();
            if ((accuracy == null || accuracy.floatValue() <= 50.0f) && kmh != null && kmh.floatValue() < 300.0f && distance < 2000.0f) {
                Object[] objArr = new Object[]{Boolean.valueOf(isBetter), kmh, Float.valueOf(distance), location.getAccuracy()};
                long timeDifference = 0L;
                // elapsedRealtime is monotonic, so wall-clock changes do not distort the gaps
                // between fixes.
                long currentTime = SystemClock.elapsedRealtime();
                // The first accepted fix, or one arriving more than 600000 ms (10 minutes) after
                // the previous, starts a new segment; on the first fix the time difference stays
                // 0.
                if (this.lastLocationTime != 0) {
                    timeDifference = currentTime - this.lastLocationTime;
                    if (timeDifference > 600000) {
                        newSegment = true;
                    }
                } else {
                    newSegment = true;
                }
                this.lastLocationTime = currentTime;
                this.previousSpeed = this.speed;
                this.speed = kmh.floatValue();
                this.stats.addDistance(distance, timeDifference, newSegment);
                // The speed is added through addElevation only when it differs from the previous
                // speed by under 30 km/h, e.g. 50 to 75 is added but 50 to 85 is not.
                if (Math.abs(this.speed - this.previousSpeed) < 30.0f) {
                    this.stats.addElevation(kmh.floatValue());
                }
                // Throttles notifications: with the last one at 100000 ms, a fix at 112000 ms does
                // not notify while one at 115001 ms does.
                if (currentTime > this.lastUpdateTime + 15000) {
                    notifyChanged();
                    this.lastUpdateTime = currentTime;
                }
                DebugLog.isEnabled();
                this.longFilter.add(timeDifference, distance);
                this.shortFilter.add(timeDifference, distance);
                this.lastLocation = location;
                return;
            }
        }
        // Rejected fixes with a known speed still set the shown speed, capped at the user's
        // maximum speed, but add nothing to the odometers.
        if (kmh != null) {
            this.speed = Math.min(this.stats.getUserMaxSpeed(), kmh.floatValue());
        }
        this.lastLocation = location;
        Object[] objArr2 = new Object[]{Boolean.valueOf(isBetter), kmh, Float.valueOf(distance), location.getAccuracy()};
    }

    @Override
    public final void onReset() {
        // The last speed is kept as the previous speed so a later comparison still has a
        // reference.
        this.previousSpeed = this.speed;
        this.speed = 0.0f;
    }

    @Override
    public final float getVolume() {
        return this.longFilter.getAverageSpeed();
    }

    public final void restartTracking() {
        // Clears the user and trip odometers and the last fix time, so the next accepted fix opens
        // a new segment.
        this.stats.resetUserOdometer();
        this.stats.resetTripOdometer();
        this.lastLocationTime = 0;
        notifyChanged();
    }

    public final void stopTracking() {
        // Clears every odometer and the last fix time, so the next accepted fix opens a new
        // segment.
        this.stats.resetAll();
        this.lastLocationTime = 0;
        notifyChanged();
    }

    public final void setStatistics(Odometers q) {
        // Values are copied into the existing stats object, so currentState keeps returning the
        // same instance.
        this.stats.copyFrom(q);
        notifyChanged();
    }
}
