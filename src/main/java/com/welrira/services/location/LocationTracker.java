/*
 * On construction, seeds the cache with the newer of the last known GPS and network fixes. It then
 * subscribes to network updates on the given looper and feeds them to the cache through
 * LocationUpdateAdapter. stop removes that subscription.
 */
package com.welrira.services.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.welrira.net.protocol.objects.LocationInfo;

final class LocationTracker extends LocationProviderBase {

    private final LocationListener listener;
    private final LocationInfoFactory factory;

    LocationTracker(LocationManager manager, final LocationCache sink, Looper looper, LocationInfoFactory resolver) {

        super(manager);

        this.listener = new LocationUpdateAdapter(sink);
        this.factory = resolver;

        start(sink, looper);
    }

    LocationTracker(Context context, final LocationCache sink, Looper looper, LocationInfoFactory resolver) {

        super(context);

        this.listener = new LocationUpdateAdapter(sink);
        this.factory = resolver;

        start(sink, looper);
    }

    private void start(final LocationCache sink, Looper looper) {

        Location gpsCached = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location netCached = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // keep only the more recent of the two cached fixes
        if (gpsCached != null && netCached != null) {
            // On equal times the GPS fix is kept.
            if (gpsCached.getTime() >= netCached.getTime()) {
                netCached = null;
            } else {
                gpsCached = null;
            }
        }

        LocationInfo snapshot = null;
        // NaN marks a missing bearing, which happens whenever the kept fix is not from GPS or has
        // no bearing.
        float bearing = (gpsCached != null && gpsCached.hasBearing()) ? gpsCached.getBearing() : Float.NaN;
        boolean hasFix = gpsCached != null;

        Location newestCached = hasFix ? gpsCached : netCached;

        if (newestCached != null) {
            // zeroAccuracy is true here, so the seeded record always reports a horizontal error of
            // 0 and a speed of 0, whatever hasFix is.
            snapshot = LocationInfoFactory.buildInfo(new LocationSnapshot(newestCached, false), 0.0F, bearing, hasFix, true);
        }

        // addInfo ignores null, so having no cached fix adds nothing.
        sink.addInfo(snapshot);

        try {
            // Updates come at most every 10 s and after 25 m of movement. A failure such as a
            // SecurityException is swallowed, so the constructor completes without updates.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L, 25F, listener, looper);
        } catch (Exception e) {

            LocationTracker.this.getClass().getSimpleName();
        }

    }

    @Override
    final void stop() {
        locationManager.removeUpdates(listener);
    }
}
