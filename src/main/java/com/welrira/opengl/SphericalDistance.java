/*
 * Adapts FPSphericalProjection's approximate distance to the DistanceCalculator interface. It
 * handles both GeoLocation pairs and raw latitude and longitude values, passing the arguments
 * through unchanged.
 */
package com.welrira.opengl;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.api.DistanceCalculator;

public final class SphericalDistance implements DistanceCalculator {
    @Override
    public final double measure(GeoLocation from, GeoLocation to) {
        return FPSphericalProjection.distanceApproximated(from, to);
    }

    @Override
    public final double distance(double latA, double lonA, double latB, double lonB) {
        return FPSphericalProjection.distanceApproximated(latA, lonA, latB, lonB);
    }
}
