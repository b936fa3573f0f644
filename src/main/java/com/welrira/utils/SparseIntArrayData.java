/*
 * Adapts a SparseIntArray to IndexMapping, where an index is a position in the array rather than a
 * key. SparseIntArray keeps keys sorted, so index 0 holds the smallest key; the array is held by
 * reference, so later changes show through.
 */
package com.welrira.utils;

import android.util.SparseIntArray;

public class SparseIntArrayData implements IndexMapping {

    private final SparseIntArray map;

    public SparseIntArrayData(SparseIntArray map) {
        this.map = map;
    }

    @Override
    public final int toPhysical(int index) {
        return map.valueAt(index);
    }

    @Override
    public final int toLogical(int index) {
        return map.keyAt(index);
    }

    @Override
    public final int size() {
        return map.size();
    }

}
