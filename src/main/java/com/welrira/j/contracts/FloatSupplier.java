package com.welrira.j.contracts;

/**
 * Supplies one float value on request.
 */
public interface FloatSupplier {
    float getValue();
}
