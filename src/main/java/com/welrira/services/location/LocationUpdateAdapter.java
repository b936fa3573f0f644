/*
 * Turns platform location callbacks into LocationCache entries. Each fix is wrapped in a
 * non-flagged LocationSnapshot, converted by LocationInfoFactory with speed and bearing, and added
 * to the sink. Status and provider changes are ignored.
 */
package com.welrira.services.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Passes the network provider's fixes to the location cache as LocationInfo.
 */
final class LocationUpdateAdapter implements LocationListener {

    private final LocationCache sink;

    LocationUpdateAdapter(LocationCache sink) {
        this.sink = sink;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The platform speed is in metres per second, and 3.6 converts it to km/h, so 10 m/s
        // becomes 36 km/h. A fix without speed reports 0.
        float speedKmh = location.hasSpeed() ? location.getSpeed() * 3.6F : 0.0F;
        // A missing bearing becomes NaN rather than 0, because 0 is a real bearing.
        float bearing = location.hasBearing() ? location.getBearing() : Float.NaN;
        sink.addInfo(LocationInfoFactory.buildInfo(new LocationSnapshot(location, false), speedKmh, bearing, false, false));
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }
}
