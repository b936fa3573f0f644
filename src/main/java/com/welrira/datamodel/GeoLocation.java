/*
 * Displayable point with latitude, longitude and a copy operation.
 */
package com.welrira.datamodel;

public interface GeoLocation extends Displayable {
    double getLatitude();

    double getLongitude();

    GeoLocation copy();
}
