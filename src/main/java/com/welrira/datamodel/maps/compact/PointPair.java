/*
 * Bounds given by two locations, first and second, with nested builders that turn two coordinate
 * pairs into a PointPair. CartesianBounds makes CoordinatePoint corners and GeodeticBounds makes
 * FixedPointLocation corners, both through the shared create in BoundsFactoryBase. copy, and clone
 * through it, build a new pair from each location's copy().
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.CoordinatePoint;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;

public final class PointPair implements Bounds {

    public static final class CartesianBounds extends BoundsFactoryBase {

        @Override
        protected final GeoLocation createPoint(double lat, double lon) {
            return new CoordinatePoint(lat, lon);
        }
    }

    public static final class GeodeticBounds extends BoundsFactoryBase {

        @Override
        protected final GeoLocation createPoint(double lat, double lon) {
            return new FixedPointLocation(lat, lon);
        }
    }

    private static abstract class BoundsFactoryBase extends BoundsBuilder {

        @Override
        protected final Bounds create(double x1, double y1, double x2, double y2) {
            // The x1, y1 pair builds first and the x2, y2 pair builds second, each through the
            // subclass's point type.
            return new PointPair(this.createPoint(x1, y1), this.createPoint(x2, y2));
        }

        protected abstract GeoLocation createPoint(double lat, double lon);
    }

    /**
     * Returns copy() rather than calling Object.clone, so there is no CloneNotSupportedException
     * path.
     */
    @Override
    public final Object clone() {
        return this.copy();
    }

    public final GeoLocation first;
    public final GeoLocation second;

    /**
     * Degenerate bounds: the same location object fills both fields.
     */
    public PointPair(GeoLocation p) {
        this(p, p);
    }

    public PointPair(GeoLocation first, GeoLocation second) {
        this.first = first;
        this.second = second;
    }

    private PointPair(PointPair that) {
        this.first = that.first.copy();
        this.second = that.second.copy();
    }

    @Override
    public final double getMinX() {
        return this.second.getLatitude();
    }

    @Override
    public final double getMinY() {
        return this.first.getLatitude();
    }

    @Override
    public final double getMaxX() {
        return this.second.getLongitude();
    }

    @Override
    public final double getMaxY() {
        return this.first.getLongitude();
    }

    @Override
    public final Bounds copy() {
        return new PointPair(this);
    }

    @Override
    public final String toString() {
        // Prints both locations with their own toString, e.g. "[A ... B]".
        return "[" + this.first + " ... " + this.second + "]";
    }
}
