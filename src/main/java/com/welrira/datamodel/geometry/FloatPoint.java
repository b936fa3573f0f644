/*
 * Minimal Extent for a bare 2D point: min x and min y carry the coordinates and every other
 * accessor returns zero, so formats see no offset and no scalar values.
 */
package com.welrira.datamodel.geometry;

/**
 * A plain point: its position with no offset and zero scalars.
 */
final class FloatPoint implements Extent {

    private final float x;
    private final float y;

    FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final float getMinX() {
        return x;
    }

    public final float getMaxX() {
        return 0;
    }

    public final float getMinY() {
        return y;
    }

    public final float getMaxY() {
        return 0;
    }

    public final float getMinZ() {
        return 0;
    }

    public final float getMaxZ() {
        return 0;
    }

}
