/*
 * Key made of two ints, key and column, both used in hash and equality.
 */
package com.welrira.opengl.nodes;

public final class PairKey extends HashedKey {
    public final int column;

    public PairKey(int key, int column) {
        super(key);
        this.column = column;

        // Worked hash: key 1 and column 2 give (1+31)*31+2 = 994.
        hash = (hash * 31) + column;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Exact class comparison; with the class final, any object that is not a PairKey is
        // unequal.
        if (getClass() != o.getClass()) return false;

        final PairKey other = (PairKey)o;
        if (column != other.column) return false;
        if (key != other.key) return false;

        return true;
    }
}
