/*
 * Base for location providers that hold the system LocationManager, either passed in directly or
 * looked up from a Context, and that must implement stop.
 */
package com.welrira.services.location;

import android.content.Context;
import android.location.LocationManager;

abstract class LocationProviderBase {
    protected final LocationManager locationManager;

    protected LocationProviderBase(final LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    protected LocationProviderBase(final Context context) {
        this((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    abstract void stop();
}
