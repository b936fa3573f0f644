package com.welrira.j.contracts;

/**
 * Reports whether a condition has completed.
 */
public interface Predicate {
    boolean isDone();
}
