/*
 * Stores a location as two 32-bit fixed-point integers, converting from degrees on construction
 * and back to degrees in the getters. toKey and fromKey pack the pair into one long with latitude
 * in the high half. truncate snaps both coordinates to a power-of-two grid, and equals, hashCode
 * and isNear compare the raw integers.
 */
package com.welrira.datamodel;

/**
 * Point stored as 32-bit fixed-point integers. Latitude uses a step of 180/2^32 degrees and
 * longitude 360/2^32 degrees, so the whole ranges fill the int.
 */
public final class FixedPointLocation extends GeoPointBase {
    public final int latitude, longitude;

    public static final double undefinedValue() {
        return Integer.MIN_VALUE;
    }

    private static final double LATITUDE_SCALE_FACTOR = 2.3860929422222223E07;

    private static final double LONGITUDE_SCALE_FACTOR = 1.1930464711111112E07;

    @Override
    public final Object clone() {
        return copy();
    }

    /**
     * Takes raw fixed-point values with no scaling or normalisation; of and fromKey reach it.
     */
    private FixedPointLocation(int latitude, int longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public FixedPointLocation(double latitude, double longitude) {
        // This runs latitude through the longitude normalizer to fold it into [-180, 180) before
        // the pole reflection.
        latitude = nanToZero(normalizeLongitude(latitude));
        this.latitude = (int) (normalizeLatitude(latitude) * LATITUDE_SCALE_FACTOR);
        // The longitude is wrapped using the already folded latitude; both double-to-int casts
        // truncate toward zero.
        this.longitude = (int) (wrapLongitude(latitude, longitude) * LONGITUDE_SCALE_FACTOR);
    }

    public FixedPointLocation(GeoLocation o) {
        this(o.getLatitude(), o.getLongitude());
    }

    public static FixedPointLocation fromLocation(GeoLocation l) {
        // Returns the same instance when it is already fixed-point, so no new object is made.
        return l instanceof FixedPointLocation ? ((FixedPointLocation) l) : new FixedPointLocation(l);
    }

    /**
     * Inverse of toKey: latitude comes from the high 32 bits, longitude from the low 32.
     */
    public static FixedPointLocation fromKey(long key) {
        final long TWO_INT = 0xffffffffL;
        // The arithmetic shift keeps the latitude's sign, and the int cast of the low half
        // restores a negative longitude.
        return new FixedPointLocation((int) (key >> Integer.SIZE), (int) (key & TWO_INT));
    }

    public static FixedPointLocation of(int latitude, int longitude) {
        return new FixedPointLocation(latitude, longitude);
    }

    public final FixedPointLocation truncate(byte resolutionDepth) {
        if (resolutionDepth < 0 || resolutionDepth >= Integer.SIZE)
            throw new IllegalArgumentException();

        // Clears the low resolutionDepth bits of both coordinates, snapping the point onto a grid.
        final int mask = ~((1 << resolutionDepth) - 1);
        // Depth 0 leaves the point unchanged. Depth 4 masks with ~0xF, so 0x1237 becomes 0x1230
        // and -1 becomes -16; negative values move away from zero.
        return new FixedPointLocation(latitude & mask, longitude & mask);
    }

    public final long toKey() {
        // Latitude -1 with longitude 1 gives 0xFFFFFFFF00000001, which fromKey splits back into
        // the same pair.
        final long FOUR_BYTES = 0xffffffffL;
        // The longitude is masked so that sign extension does not overwrite the latitude in the
        // high half.
        return (((long) this.latitude) << Integer.SIZE) | (this.longitude & FOUR_BYTES);
    }

    // Multiplies by the reciprocal of the scale factor
    @Override
    public final double getLatitude() {
        return latitude * 4.190951585769653e-08;
    }

    @Override
    public final double getLongitude() {
        return longitude * 8.381903171539307e-08;
    }

    @Override
    public final GeoLocation copy() {
        // Rebuilds through the degree getters and the double constructor rather than copying the
        // two ints.
        return new FixedPointLocation(this);
    }

    /**
     * Static forms of the getters' conversions, for raw values held without an instance.
     */
    public static double latitudeToDegrees(int o) {
        return o * 4.190951585769653e-08;
    }

    public static double longitudeToDegrees(int o) {
        return o * 8.381903171539307e-08;
    }

    @Override
    public final int hashCode() {
        // Combines the raw ints as 31 * (31 + latitude) + longitude, over the same fields equals
        // compares.
        int hash = 31 + latitude;
        return hash * 31 + longitude;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof FixedPointLocation) {
            final FixedPointLocation o = (FixedPointLocation) obj;
            return latitude == o.latitude && longitude == o.longitude;
        }
        // For other types, the base class decides equality.
        return super.equals(obj);
    }

    public final boolean isNear(FixedPointLocation o) {
        // Near means both coordinates differ by fewer than 64 fixed-point units. Subtracting
        // values of opposite sign at the extremes can overflow an int.
        return Math.abs(latitude - o.latitude) < 1 << 6 && Math.abs(longitude - o.longitude) < 1 << 6;
    }
}
