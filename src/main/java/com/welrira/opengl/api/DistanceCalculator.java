/*
 * Computes a double distance either from two coordinate pairs or between two GeoLocation values.
 */
package com.welrira.opengl.api;

import com.welrira.datamodel.GeoLocation;

public interface DistanceCalculator {
    double distance(double x1, double y1, double x2, double y2);
    double measure(GeoLocation begin, GeoLocation end);
}
