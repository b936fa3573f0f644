/*
 * Joins the location source with the platform's LocationListener and GpsStatus.Listener callbacks.
 * One implementation therefore takes provider fixes and GPS status, accepts locations injected
 * from outside, and serves LocationUpdateListeners. It also keeps a location cache whose
 * handed-out part trimCache drops and resetCacheOffset makes readable again.
 */
package com.welrira.services.location;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.core.logs.EventLogger;

/**
 * The location service: a LocationSource that receives the platform's location and GPS status
 * callbacks, accepts injected locations and keeps the location cache.
 */
public interface LocationServiceApi extends LocationSource, LocationListener, GpsStatus.Listener {

    /**
     * Takes an already-built LocationInfo, whereas injectLocation takes a raw platform Location.
     */
    void injectLocationInfo(LocationInfo locationInfo);

    void injectLocation(Location location);

    /**
     * Starts location updates; returns whether the GPS provider is enabled.
     */
    boolean start();

    Iterable<LocationUpdateListener> getListeners();

    void resetListeners();

    /**
     * Drops the cached locations handed out by getLocations.
     */
    void trimCache();

    /**
     * Lets getLocations hand out the cached locations again.
     */
    void resetCacheOffset();

    EventLogger getLogger();
}
