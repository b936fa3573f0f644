/*
 * Declares an axis-aligned box given by min and max X and Y, plus a builder that widens running
 * extremes and hands them to a subclass's create method. The builder starts from infinities, so
 * any extend call replaces them, and build refuses to run while any extreme is still infinite.
 */
package com.welrira.datamodel.maps;

import com.welrira.datamodel.GeoLocation;

public interface Bounds {
    double getMinX();
    double getMinY();
    double getMaxX();
    double getMaxY();
    Bounds copy();

    abstract class BoundsBuilder {
        private double maxX;
        private double maxY;
        private double minX;
        private double minY;
        protected abstract Bounds create(double minX, double minY, double maxX, double maxY);

        public BoundsBuilder() {
            reset();
        }

        /**
         * Minimums start at positive infinity and maximums at negative infinity, so the first
         * extend sets all four to that point's values.
         */
        public final BoundsBuilder reset() {
            this.minX = Double.POSITIVE_INFINITY;
            this.minY = Double.POSITIVE_INFINITY;
            this.maxX = Double.NEGATIVE_INFINITY;
            this.maxY = Double.NEGATIVE_INFINITY;
            return this;
        }

        public final BoundsBuilder extend(Bounds b) {
            this.minX = Math.min(this.minX, b.getMinY());
            this.minY = Math.min(this.minY, b.getMaxY());
            this.maxX = Math.max(this.maxX, b.getMinX());
            this.maxY = Math.max(this.maxY, b.getMaxX());
            return this;
        }

        public final BoundsBuilder extend(GeoLocation l) {
            return extend(l.getLatitude(), l.getLongitude());
        }

        /**
         * Latitude feeds the X extremes and longitude the Y extremes; extending with (10, 20) and
         * then (5, 30) gives minX 5, maxX 10, minY 20, maxY 30.
         */
        public final BoundsBuilder extend(double lat, double lon) {
            this.minX = Math.min(this.minX, lat);
            this.minY = Math.min(this.minY, lon);
            this.maxX = Math.max(this.maxX, lat);
            this.maxY = Math.max(this.maxY, lon);
            return this;
        }

        /**
         * Throws IllegalStateException when nothing has been added since construction or the last
         * reset, because at least one extreme is still infinite.
         */
        public final Bounds build() {
            if (Double.isInfinite(this.minX) || Double.isInfinite(this.minY) ||
                    Double.isInfinite(this.maxX) || Double.isInfinite(this.maxY)) {
                throw new IllegalStateException();
            }
            return create(this.minX, this.minY, this.maxX, this.maxY);
        }
    }
}
