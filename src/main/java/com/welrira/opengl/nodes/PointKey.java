/*
 * Key made of an int and two float offsets. Its hash and its equality both go by the offsets' bit
 * patterns, so the two stay consistent.
 */
package com.welrira.opengl.nodes;

public class PointKey extends HashedKey {
    public final float offsetX, offsetY;

    public PointKey(int key, float offsetX, float offsetY) {
        super(key);
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // Worked hash: key 1 with both offsets 0 gives 32*31+0 = 992, then 992*31+0 = 30752.
        hash = (hash * 31) + Float.floatToIntBits(offsetX);
        hash = (hash * 31) + Float.floatToIntBits(offsetY);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;

        if (o instanceof PointKey) {
            final PointKey other = (PointKey) o;
            // Compares raw float bits, so 0.0f and -0.0f are different keys, while NaN matches
            // NaN.
            if (key != other.key
                    || Float.floatToIntBits(offsetX) != Float.floatToIntBits(other.offsetX)
                    || Float.floatToIntBits(offsetY) != Float.floatToIntBits(other.offsetY)
                    ) {
                return false;
            }

            return true;
        }

        return false;
    }
}
