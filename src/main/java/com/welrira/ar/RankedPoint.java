/*
 * Pairs a point with its distance from the user, which is fixed when built, and with a bearing
 * that PointRanker fills in only for the points it keeps. Ordering is by distance, then by title
 * for equal distances.
 */
package com.welrira.ar;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;

public final class RankedPoint implements Comparable {
    float bearing;
    final float distance;
    final ARPoint point;

    @Override
    public final int compareTo(Object other) {
        RankedPoint another = (RankedPoint) other;
        int result = Float.compare(this.distance, another.distance);
        return result == 0 ? this.point.title.compareTo(another.point.title) : result;
    }

    public RankedPoint(GeoLocation userLocation, ARPoint arPoint) {
        FixedPointLocation arPointLocation = arPoint.geoPoint;
        this.distance = (float) FPSphericalProjection.distanceApproximated(userLocation.getLatitude(), userLocation.getLongitude(), arPointLocation.getLatitude(), arPointLocation.getLongitude());
        this.point = arPoint;
    }
}
