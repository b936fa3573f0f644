package com.welrira.j.contracts;

/**
 * Supplies one integer count.
 */
public interface IntSupplier {
    int getCount();
}
