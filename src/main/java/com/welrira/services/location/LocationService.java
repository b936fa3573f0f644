/*
 * Front for location tracking. It forwards platform callbacks and requests to a replaceable
 * GpsLocationImplementation while it owns the shared LocationCache, the listener list and a
 * recent-location buffer. The implementation is chosen by location permission at construction and
 * can be swapped from outside, as the background GPS tasks do. Methods that delegate to it
 * therefore read the field at call time. Export, snapshot, trimming and persistence go straight to
 * gpsSource. History comes from the buffer, which the constructor registers as a listener together
 * with the activity recognizer.
 */
package com.welrira.services.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.prefs.CryptoFactory;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.useractivity.GpsBasedActivityRecognizer;

import java.util.ArrayList;
import java.util.List;

public class LocationService implements LocationServiceApi {
    public static final String LOG_TAG = LocationService.class.getSimpleName();

    public final LocationCache gpsSource;
    /**
     * Public and non-final so the background tasks can replace it; callers should read it each
     * time rather than keep a reference.
     */
    public GpsLocationImplementation gpsImplementation;
    /**
     * Guarded by its own monitor; readers get copies through getListeners.
     */
    public final List<LocationUpdateListener> listeners = new ArrayList<>();
    private final RecentLocationBuffer recentLocations = new RecentLocationBuffer();
    public final Context context;

    public final EventLogger logger;

    public LocationService(Context context, LocationCache.EnabledCheck locationTogglerCheck, CryptoFactory cryptoFactory, GpsBasedActivityRecognizer gpsBasedActivityRecognizer) {
        this.context = context;
        logger = ClientEventLogger.getInstance();
        gpsSource = new LocationCache(locationTogglerCheck, cryptoFactory, context);
        // Needs gpsSource, so it has to follow the cache's creation; the permission check picks
        // GpsLocationImplementation or the fallback.
        gpsImplementation = createGpsImplementation(gpsSource);
        gpsSource.load(context);
        logger.log(LogCategory.GPS, LOG_TAG, "GPS implementation created %s", gpsImplementation);
        // Registered only after gpsImplementation exists, because addListener also hands each
        // listener to it.
        addListener(recentLocations);
        addListener(gpsBasedActivityRecognizer);
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        if (gpsImplementation != null) {
            gpsImplementation.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        if (gpsImplementation != null) {
            gpsImplementation.onGpsStatus(event);
        }
    }

    @Override
    public void onProviderEnabled(final String provider) {
        if (gpsImplementation != null) {
            gpsImplementation.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(final String provider) {
        if (gpsImplementation != null) {
            gpsImplementation.onProviderDisabled(provider);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        gpsImplementation.onLocationChanged(location);
    }

    @Override
    public final void injectLocationInfo(final LocationInfo locationInfo) {
        if (gpsImplementation != null) {
            gpsImplementation.injectLocationInfo(locationInfo);
        }
    }

    @Override
    public final void injectLocation(final Location location) {
        if (gpsImplementation != null) {
            gpsImplementation.injectLocation(location);
        }
    }

    @Override
    public final boolean start() {
        // Passes true to the implementation's start, as resume does; pause stops the current
        // implementation without replacing it.
        return gpsImplementation.start(true);
    }

    @Override
    public final LocationInfo getLastInfo() {
        return gpsImplementation.getLastLocation();
    }

    @Override
    public final void addListener(final LocationUpdateListener listener) {
        // Null is ignored. The contains check keeps one entry per listener in listeners, but the
        // implementation receives the listener on every call.
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
            gpsImplementation.addListener(listener);
        }
    }

    @Override
    public final void removeListener(final LocationUpdateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public final Iterable<LocationUpdateListener> getListeners() {
        synchronized (listeners) {
            // The copy is taken under the lock, so callers can iterate it while other threads add
            // or remove listeners.
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public final void resetListeners() {
        // Iterates a copy, so a listener may remove itself from onReset without breaking the loop.
        for (final LocationUpdateListener listener : getListeners()) {
            listener.onReset();
        }
    }

    @Override
    public final LocationList getLocations() {
        // These cache operations go to gpsSource directly and do not depend on which
        // implementation is active.
        return gpsSource.markAndExport();
    }

    @Override
    public final LocationList getSnapshot() {
        return gpsSource.snapshot();
    }

    @Override
    public final void trimCache() {
        gpsSource.trimToOffset();
    }

    @Override
    public final void resetCacheOffset() {
        gpsSource.resetOffset();
    }

    @Override
    public final void flush(Context context, Integer lastVisibleOrdinal) {
        gpsSource.flush(context, lastVisibleOrdinal);
    }

    @Override
    public final void reload(Context context, int lastVisibleOrdinal) {
        gpsSource.reload(context, lastVisibleOrdinal);
    }

    @Override
    public final LocationList getHistory() {
        // Served from the buffer, which holds only valid, non-null updates.
        return recentLocations.getRecentLocations();
    }

    @Override
    public final boolean isActive() {
        return gpsImplementation.isRunning();
    }

    @Override
    public final void pause() {
        gpsImplementation.stop();
    }

    @Override
    public final void resume() {
        gpsImplementation.start(true);
    }

    @Override
    public final EventLogger getLogger() {
        return logger;
    }

    public final GpsLocationImplementation createGpsImplementation(LocationCache locationcache) {
        LocationInfoFactory locationinfofactory = new LocationInfoFactory();
        return hasLocationPermission()
                ? new GpsLocationImplementation(context, locationinfofactory, this, locationcache)
                : new FallbackLocationImplementation(context, locationinfofactory, this, locationcache);
    }

    public final boolean hasLocationPermission() {
        // Before Android M, location permissions are granted at install, so the check passes; from
        // M on, either fine or coarse permission is enough. Example: only coarse granted on API 26
        // gives true, so createGpsImplementation builds a GpsLocationImplementation.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
