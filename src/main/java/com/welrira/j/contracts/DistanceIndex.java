package com.welrira.j.contracts;

import android.support.v4.util.Pair;

/**
 * Maps between an index and a distance along a path, in both directions.
 */
public interface DistanceIndex {
    public abstract float getOffset(long index);

    /**
     * Result pairs the found index with an extra integer position.
     */
    public abstract Pair<Long, Integer> findPosition(float distance);
}
