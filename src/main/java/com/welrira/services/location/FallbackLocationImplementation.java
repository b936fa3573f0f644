/*
 * A GPS engine that never starts: start always returns false and registers nothing, while the
 * inherited injection, listener and cache methods keep working unchanged.
 */
package com.welrira.services.location;

import android.content.Context;

/**
 * Stands in for the GPS engine while location permission is missing or GPS is switched off in
 * the background: it registers nothing with the LocationManager, but injected locations still
 * reach the cache and the listeners.
 */
public class FallbackLocationImplementation extends GpsLocationImplementation {

    public FallbackLocationImplementation(Context context, LocationInfoFactory factory, LocationService owner, LocationCache cache) {
        super(context, factory, owner, cache);
    }

    @Override
    public final boolean start(boolean withNetworkTracker) {
        return false;
    }
}
