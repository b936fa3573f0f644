package com.welrira.opengl.api;

/**
 * Combines two doubles and a third amount into one double.
 */
public interface Interpolator {
    double interpolate(double x1, double x2, double amount);
}
