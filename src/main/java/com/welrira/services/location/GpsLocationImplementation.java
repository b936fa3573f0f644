/*
 * Runs location tracking on the main looper, with every fix going through handleLocation. That
 * method updates the last location under the object lock, then records the fix in the cache and
 * notifies a snapshot of the listeners. A self-rescheduling timeoutCheck, posted by start and
 * removed by stop, ends a fix after more than ten seconds without one. loseFix is the only place
 * that clears the fix state and resets the owner's listeners, and it does so once per fix. stop
 * undoes the registration, the network tracker and the timeout check, then drops the fix.
 */
package com.welrira.services.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.core.logs.LogCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The GPS engine behind LocationService. It registers the owner for GPS updates with the platform
 * LocationManager (the owner passes the callbacks back here), turns each fix into a LocationInfo,
 * records it in the location cache and hands it to the listeners. Without a fix for
 * FIX_TIMEOUT_MILLIS the fix counts as lost and the owner resets its listeners; every
 * TIMEOUT_CHECK_MILLIS the listeners get a timeout check. With start(true) a LocationTracker also
 * records the network provider's fixes in the cache.
 */
public class GpsLocationImplementation {

    /**
     * A fix is lost only when more than 10000 ms have passed since the last one, so with checks
     * every 5000 ms the loss is noticed about 10 to 15 seconds after the last fix.
     */
    static final long FIX_TIMEOUT_MILLIS = 10000L;
    static final long TIMEOUT_CHECK_MILLIS = 5000L;
    /**
     * Minimum interval asked of the platform between GPS updates; the minimum distance is 0, so
     * updates do not wait for movement.
     */
    private static final long MIN_TIME_MILLIS = 1000L;

    protected final Context context;
    protected final LocationInfoFactory factory;
    protected final LocationService owner;
    protected final LocationCache cache;
    protected final LocationManager locationManager;
    /**
     * Guarded by its own monitor, separate from the object lock that guards the fix state, so
     * adding a listener never waits on fix handling.
     */
    private final List<LocationUpdateListener> listeners = new ArrayList<>();
    /**
     * A main-looper handler, so timeout checks run on the same thread as the location callbacks
     * registered with getMainLooper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created only by start(true); stop stops it and clears it.
     */
    private LocationTracker networkTracker;
    private boolean running;
    private boolean hasFix;
    /**
     * Taken from elapsedRealtime, so changes to the wall clock cannot cause or hide a timeout.
     */
    private long lastFixTime;
    private LocationInfo lastInfo;
    private Location lastLocation;

    private final Runnable timeoutCheck = new Runnable() {
        @Override
        public final void run() {
            checkTimeout();
            // Each run posts the next, so the single post in start keeps checks going until stop
            // removes the callback.
            handler.postDelayed(this, TIMEOUT_CHECK_MILLIS);
        }
    };

    /**
     * Takes over the owner's listeners, so a replacement implementation keeps serving them.
     */
    public GpsLocationImplementation(Context context, LocationInfoFactory factory, LocationService owner, LocationCache cache) {
        this.context = context;
        this.factory = factory;
        this.owner = owner;
        this.cache = cache;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Copied once here; listeners added to the owner later reach this instance only through
        // addListener.
        for (LocationUpdateListener listener : owner.getListeners()) {
            listeners.add(listener);
        }
    }

    /**
     * Registers for GPS updates and GPS status (a second call only reports the provider state),
     * with withNetworkTracker also for the network fixes kept in the cache. Returns whether the
     * GPS provider is enabled.
     */
    @SuppressLint("MissingPermission")
    public boolean start(boolean withNetworkTracker) {
        if (locationManager == null) {
            return false;
        }
        synchronized (this) {
            // running guards registration, so repeated start calls neither register the owner
            // twice nor post a second chain of timeout checks.
            if (!running) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS, 0.0F, owner, Looper.getMainLooper());
                    // Set only after requestLocationUpdates succeeds, so after a failure stop has
                    // nothing to remove.
                    running = true;
                } catch (RuntimeException e) {
                    // No GPS provider or no permission: the engine stays stopped.
                    owner.logger.log(LogCategory.GPS, LocationService.LOG_TAG, "GPS updates not available: %s", e);
                    // Returning here also skips the timeout checks and the network tracker, even
                    // when withNetworkTracker is set.
                    return false;
                }
                try {
                    locationManager.addGpsStatusListener(owner);
                } catch (RuntimeException e) {
                    // Newer platforms no longer give GPS status; the fixes and their timeout are enough.
                    owner.logger.log(LogCategory.GPS, LocationService.LOG_TAG, "GPS status not available: %s", e);
                }
                handler.postDelayed(timeoutCheck, TIMEOUT_CHECK_MILLIS);
            }
            // Independent of running, so a later start(true) can add the tracker to an engine
            // first started without it.
            if (withNetworkTracker && networkTracker == null) {
                networkTracker = new LocationTracker(locationManager, cache, Looper.getMainLooper(), factory);
            }
        }
        // Evaluated on every call, including repeated ones, so it reports the provider's current
        // enabled state.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void stop() {
        synchronized (this) {
            if (running) {
                locationManager.removeUpdates(owner);
                try {
                    locationManager.removeGpsStatusListener(owner);
                } catch (RuntimeException e) {
                    // Never added on platforms without GPS status.
                }
                running = false;
            }
            if (networkTracker != null) {
                networkTracker.stop();
                networkTracker = null;
            }
            handler.removeCallbacks(timeoutCheck);
        }
        // Called outside the lock because loseFix takes the lock itself and then calls the owner;
        // with no current fix it does nothing.
        loseFix();
    }

    public final synchronized boolean isRunning() {
        return running;
    }

    public final void addListener(LocationUpdateListener listener) {
        synchronized (listeners) {
            // Duplicates are ignored, so a listener copied in by the constructor and added again
            // is still notified once per update.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final synchronized LocationInfo getLastLocation() {
        return lastInfo;
    }

    public final void onLocationChanged(Location location) {
        if (location != null) {
            // Platform fixes are not enforced; both platform and injected fixes are reported as
            // acquired.
            handleLocation(new LocationSnapshot(location, false), true);
        }
    }

    /**
     * An injected platform location counts as an enforced fix.
     */
    public final void injectLocation(Location location) {
        if (location != null) {
            handleLocation(new LocationSnapshot(location, true), true);
        }
    }

    /**
     * A location known only as LocationInfo is cached and passed on as it is, without a fix.
     */
    public final void injectLocationInfo(LocationInfo info) {
        if (info == null) {
            return;
        }
        float distance;
        synchronized (this) {
            // The distance is measured only when both the previous and the new info carry a
            // location; otherwise it is 0.
            distance = lastInfo != null && lastInfo.location != null && info.location != null ? distanceBetween(lastInfo, info) : 0.0F;
            lastInfo = info;
            // Clearing lastLocation makes the next real fix report a distance of 0 instead of
            // measuring from a point this info replaced.
            lastLocation = null;
        }
        cache.addInfo(info);
        // hasFix and lastFixTime stay untouched, so this location neither starts a fix nor delays
        // its timeout.
        notifyLocation(false, info, distance);
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Any GPS status other than AVAILABLE, including a temporary outage, drops the fix at
        // once.
        if (LocationManager.GPS_PROVIDER.equals(provider) && status != android.location.LocationProvider.AVAILABLE) {
            loseFix();
        }
    }

    public void onGpsStatus(int event) {
        if (event == GpsStatus.GPS_EVENT_STOPPED) {
            loseFix();
        } else if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
            owner.logger.log(LogCategory.GPS, LocationService.LOG_TAG, "First GPS fix");
        }
    }

    public void onProviderEnabled(String provider) {
        owner.logger.log(LogCategory.GPS, LocationService.LOG_TAG, "Provider enabled %s", provider);
    }

    public void onProviderDisabled(String provider) {
        owner.logger.log(LogCategory.GPS, LocationService.LOG_TAG, "Provider disabled %s", provider);
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            loseFix();
        }
    }

    private void handleLocation(LocationSnapshot fix, boolean acquired) {
        Location location = fix.location;
        // The platform gives speed in m/s; times 3.6 gives km/h, so 10 m/s becomes 36 km/h.
        // Without a speed, 0 is used.
        float speedKmh = location.hasSpeed() ? location.getSpeed() * 3.6F : 0.0F;
        // NaN marks a missing bearing, so it is not confused with a real bearing of 0 degrees.
        float bearing = location.hasBearing() ? location.getBearing() : Float.NaN;
        LocationInfo info = LocationInfoFactory.buildInfo(fix, speedKmh, bearing, true, false);
        float distance;
        synchronized (this) {
            // Measured from the previous fix, so two fixes 50 m apart report 50; the first fix
            // after a loss reports 0 because loseFix clears lastLocation.
            distance = lastLocation != null ? lastLocation.distanceTo(location) : 0.0F;
            lastLocation = location;
            lastInfo = info;
            hasFix = true;
            lastFixTime = SystemClock.elapsedRealtime();
        }
        // Every fix is kept (the cache holds three hours of them) until the status upload takes
        // them.
        cache.recordLocation(fix);
        // Both the cache write and the notification happen after the lock is released, so listener
        // code never runs while this object is locked.
        notifyLocation(acquired, info, distance);
    }

    private void notifyLocation(boolean acquired, LocationInfo info, float distance) {
        for (LocationUpdateListener listener : copyListeners()) {
            listener.onLocationUpdate(acquired, info, distance);
        }
    }

    private void checkTimeout() {
        boolean lost;
        synchronized (this) {
            // Only a fix that is held can time out; after a loss hasFix stays false, so later
            // checks do not call loseFix again.
            lost = hasFix && SystemClock.elapsedRealtime() - lastFixTime > FIX_TIMEOUT_MILLIS;
        }
        if (lost) {
            loseFix();
        }
        // Listeners get onTimeoutCheck on every period, whether or not a fix was lost.
        for (LocationUpdateListener listener : copyListeners()) {
            listener.onTimeoutCheck();
        }
    }

    /**
     * Tells the listeners, through the owner, once per lost fix.
     */
    private void loseFix() {
        synchronized (this) {
            // This test turns repeated loss signals (status change, disabled provider, timeout,
            // stop) into a single reset.
            if (!hasFix) {
                return;
            }
            hasFix = false;
            lastLocation = null;
        }
        owner.logger.log(LogCategory.GPS, LocationService.LOG_TAG, "GPS fix lost");
        // Called outside the lock, so the owner's reset does not run while this object is locked.
        owner.resetListeners();
    }

    private LocationUpdateListener[] copyListeners() {
        synchronized (listeners) {
            // Notifying from a copied array lets a callback add listeners without a
            // ConcurrentModificationException.
            return listeners.toArray(new LocationUpdateListener[listeners.size()]);
        }
    }

    private static float distanceBetween(LocationInfo from, LocationInfo to) {
        float[] result = new float[1];
        // Location.distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(from.location.getLatitude(), from.location.getLongitude(), to.location.getLatitude(), to.location.getLongitude(), result);
        return result[0];
    }
}
