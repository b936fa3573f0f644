/*
 * Linear curve between a start and an end value, evaluated through MathUtils.lerp with x as the
 * blend factor.
 */
package com.welrira.easing;

import com.welrira.MathUtils;

final public class LinearCurve implements Curve {
    private final double start;
    private final double end;

    public LinearCurve(double start, double end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Private copy constructor used by copy; both fields are primitives, so the copy shares
     * nothing with the source.
     */
    private LinearCurve(LinearCurve that) {
        this.start = that.start;
        this.end = that.end;
    }

    @Override
    final public Curve copy() {
        return new LinearCurve(this);
    }
    
    @Override
    final public Object clone() {
    	return copy();
    }

    @Override
    final public double apply(double x) {
        return MathUtils.lerp(this.start, this.end, x);
    }
}
