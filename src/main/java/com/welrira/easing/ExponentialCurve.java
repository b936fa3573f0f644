/*
 * Stateless exponential easing curve shared through getInstance.
 */
package com.welrira.easing;

import com.welrira.MathUtils;

final public class ExponentialCurve implements Curve {
	private static final Curve INSTANCE = new ExponentialCurve();

	private ExponentialCurve() {
	}

	@Override
	final public Curve copy() {
		return new ExponentialCurve();
	}

	@Override
	final public Object clone() {
		return copy();
	}

	@Override
	final public double apply(final double x) {
		// x is clamped to 0..1, so the result runs from 0 to 1; x = 0.5 gives about 0.414.
		return Math.pow(2.0, MathUtils.clamp(x, 0.0, 1.0)) - 1.0;
	}

	public static Curve getInstance() {
		return INSTANCE;
	}
}
