/*
 * Mirrors a curve in its input: apply evaluates the wrapped curve at 1 - x, so x = 0.2 reads the
 * wrapped curve at 0.8.
 */
package com.welrira.easing;

final public class ReversedCurve implements Curve {
	private final Curve curve;

	public ReversedCurve(Curve curve) {
		this.curve = curve;
	}

    @Override
    final public Curve copy() {
        return new ReversedCurve(this.curve.copy());
    }
    
    @Override
    final public Object clone() {
    	return copy();
    }

    @Override
    final public double apply(double x) {
        return this.curve.apply(1.0 - x);
    }
}
