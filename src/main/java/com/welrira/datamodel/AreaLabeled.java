/*
 * Location that also carries a text label naming its area.
 */
package com.welrira.datamodel;

public interface AreaLabeled extends GeoLocation {
    String getArea();
}
