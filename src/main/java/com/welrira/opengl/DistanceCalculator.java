/*
 * Implements the Interpolator contract by passing its three arguments, in the same order, to
 * MathUtils.clamp.
 */
package com.welrira.opengl;

import com.welrira.MathUtils;
import com.welrira.opengl.api.Interpolator;

public final class DistanceCalculator implements Interpolator {

    @Override
    public final double interpolate(double a, double b, double x) {
        return MathUtils.clamp(a, b, x);
    }
}
