package com.pellevio.util;

/**
 * Ordering test used by the sorting utilities: true when a sorts before b or equal to it.
 */
public interface Comparator {
    boolean compareLessThanOrEqual(Object a, Object b);
}
