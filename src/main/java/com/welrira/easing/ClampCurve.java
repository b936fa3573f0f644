/*
 * Stateless easing curve that delegates to MathUtils.smoothStep with edges 0 and 1; getInstance
 * returns one shared object.
 */
package com.welrira.easing;

import com.welrira.MathUtils;

final public class ClampCurve implements Curve {
    private final static Curve INSTANCE = new ClampCurve(); 

    private ClampCurve() { }

    @Override
    final public Curve copy() {
        // Returns a new object, though any instance behaves the same because it holds no state.
        return new ClampCurve();
    }
    
    @Override
    final public Object clone() {
    	return copy();
    }

    @Override
    final public double apply(double x) {
        return MathUtils.smoothStep(x, 0.0, 1.0);
    }

    public static Curve getInstance() {
        return INSTANCE;
    }
}
