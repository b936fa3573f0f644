/*
 * Exposes the application context, a location source and a GeoLocation through getDataHub.
 */
package com.welrira.services.core;

import android.content.Context;

import com.welrira.datamodel.GeoLocation;
import com.welrira.services.location.LocationSource;

public interface SessionInfo {
    Context getApplicationContext();

    LocationSource getLocationSource();

    GeoLocation getDataHub();
}
