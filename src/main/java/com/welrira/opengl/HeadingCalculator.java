/*
 * Computes the heading from an origin to a located target, in radians clockwise from north, on a
 * local flat approximation. It scales the latitude and longitude differences into lengths using
 * degree lengths at the origin's latitude. setTarget replaces the origin and distance and
 * recomputes the heading.
 */
package com.welrira.opengl;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.LocatedItem;
import com.welrira.geo.Degrees;

/**
 * Computes the heading from the origin towards the target.
 */
final class HeadingCalculator extends FadeAnimation {
    FixedPointLocation origin;
    LocatedItem target;

    float heading;
    float distance;
    float head;
    /**
     * Accuracy of the position in metres: NaN when unknown, 0 or less hides the marker.
     */
    float accuracy = Float.NaN;

    final void updateHeading() {
        if (target != null && origin != null) {
            final GeoLocation targetPoint = target.getPoint();
            final double deltaLatitude = targetPoint.getLatitude() - origin.getLatitude();
            final double deltaX = (targetPoint.getLongitude() - origin.getLongitude())
                * Degrees.longitudeDegreeLength(origin.getLatitude());
            final double deltaY = deltaLatitude * Degrees.latitudeDegreeLength();
            // At zero distance the direction is undefined, so the previous heading is kept.
            if (Math.hypot(deltaX, deltaY) > 0.0) {
                // atan2 gives an angle counter-clockwise from east; subtracting it from PI/2 turns
                // that into clockwise from north. Due east (deltaY 0) gives PI/2 and due north
                // gives 0.
                heading = (float)(Math.PI / 2.0 - Math.atan2(deltaY, deltaX));
            }
        }
    }

    final void setTarget(GeoLocation origin, double distance) {
        this.distance = (float)distance;
        this.origin = FixedPointLocation.fromLocation(origin);
        this.updateHeading();
    }

}
