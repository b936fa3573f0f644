/*
 * Immutable point of two doubles; the constructor folds any input into range, and copy and clone
 * return a new point with the same values.
 */
package com.welrira.datamodel;

/**
 * Point kept in double degrees, normalized in the same way as FixedPointLocation but without
 * quantization.
 */
public final class CoordinatePoint extends GeoPointBase {
    private final double latitude, longitude;

    @Override
    public final Object clone() {
        return copy();
    }

    private CoordinatePoint(CoordinatePoint o) {
        latitude = o.latitude;
        longitude = o.longitude;
    }

    public CoordinatePoint(double latitude, double longitude) {
        // Latitude is first wrapped like a longitude, NaN becoming 0, and kept unfolded so
        // wrapLongitude can tell a pole was crossed: (100, 10) becomes (80, -170).
        latitude = nanToZero(normalizeLongitude(latitude));
        this.latitude = normalizeLatitude(latitude);
        this.longitude = wrapLongitude(latitude, longitude);
    }

    @Override
    public final double getLatitude() {
        return latitude;
    }

    @Override
    public final double getLongitude() {
        return longitude;
    }

    @Override
    public final GeoLocation copy() {
        return new CoordinatePoint(this);
    }
}
