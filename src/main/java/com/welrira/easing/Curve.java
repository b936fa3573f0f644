/*
 * Common contract for easing curves: apply maps a value, and copy duplicates the curve.
 */
package com.welrira.easing;

public interface Curve {
    double apply(double x);
    Curve  copy();
}
