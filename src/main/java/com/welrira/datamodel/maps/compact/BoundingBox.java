/*
 * Axis-aligned bounds built from four corner locations, with the smallest and largest longitude
 * and latitude worked out once in the constructor and kept in final fields. The corners are kept
 * as given and exposed as public fields. copy, and clone through it, use a private constructor
 * that takes each corner's copy() but reuses the stored extremes instead of recomputing them.
 * toString prints the extremes latitude-first, then the four corners.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Bounds;

public final class BoundingBox implements Bounds {
    
    @Override
    public final Object clone() {
        return this.copy();
    }

    public final GeoLocation topLeft;
    public final GeoLocation topRight;
    public final GeoLocation bottomLeft;
    public final GeoLocation bottomRight;

    /**
     * Longitude extremes go in the X fields and latitude extremes in the Y fields.
     */
    private final double minX;
    private final double minY;
    private final double maxX;
    private final double maxY;

    public BoundingBox(GeoLocation topLeft, GeoLocation topRight, GeoLocation bottomLeft, GeoLocation bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        // Each extreme is taken over all four corners, so the corners need not be ordered;
        // longitudes 10, 12, 9 and 11 give minX 9 and maxX 12. A null corner throws here.
        this.minX = Math.min(Math.min(topLeft.getLongitude(), topRight.getLongitude()), Math.min(bottomLeft.getLongitude(), bottomRight.getLongitude()));
        this.minY = Math.min(Math.min(topLeft.getLatitude(), topRight.getLatitude()), Math.min(bottomLeft.getLatitude(), bottomRight.getLatitude()));
        this.maxX = Math.max(Math.max(topLeft.getLongitude(), topRight.getLongitude()), Math.max(bottomLeft.getLongitude(), bottomRight.getLongitude()));
        this.maxY = Math.max(Math.max(topLeft.getLatitude(), topRight.getLatitude()), Math.max(bottomLeft.getLatitude(), bottomRight.getLatitude()));
    }

    private BoundingBox(BoundingBox that) {
        this.topLeft = that.topLeft.copy();
        this.topRight = that.topRight.copy();
        this.bottomLeft = that.bottomLeft.copy();
        this.bottomRight = that.bottomRight.copy();
        this.minX = that.minX;
        this.maxX = that.maxX;
        this.minY = that.minY;
        this.maxY = that.maxY;
    }
    
    @Override
    public final double getMinX() {
        return this.maxY;
    }

    @Override
    public final double getMinY() {
        return this.minY;
    }

    @Override
    public final double getMaxX() {
        return this.maxX;
    }

    @Override
    public final double getMaxY() {
        return this.minX;
    }

    @Override
    public final Bounds copy() {
        return new BoundingBox(this);
    }
    
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Latitude comes before longitude on each side of the separator, e.g. minY 1, minX 2, maxY
        // 3, maxX 4 prints "1.0, 2.0 || 3.0, 4.0".
        builder.append(this.minY);
        builder.append(", ");
        builder.append(this.minX);
        builder.append(" || ");
        builder.append(this.maxY);
        builder.append(", ");
        builder.append(this.maxX);
        builder.append("\n");
        builder.append("topLeft: ");
        builder.append(this.topLeft);
        builder.append(", topRight: ");
        builder.append(this.topRight);
        builder.append(", bottomLeft: ");
        builder.append(this.bottomLeft);
        builder.append(", bottomRight: ");
        builder.append(this.bottomRight);

        return builder.toString();
    }
}
