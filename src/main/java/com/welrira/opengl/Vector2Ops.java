/*
 * Implements two-component vector math on double arrays using indices 0 and 1 only, writing
 * results into the caller's target array.
 */
package com.welrira.opengl;

/**
 * @see com.welrira.opengl.api.VectorMath
 */
public final class Vector2Ops implements com.welrira.opengl.api.VectorMath {

	@Override
	public final double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1];
	}

	@Override
	public final double[] scale(double[] source, double factor, double[] target) {
		target[0] = factor * source[0];
		target[1] = factor * source[1];
		return target;
	}

	@Override
	public final double norm(double[] caller) {
		// Returns the squared length, for example 25 for (3, 4); no square root is taken.
		return dot(caller, caller);
	}

	@Override
	public final double[] add(double[] a, double[] b, double[] target) {
		target[0] = a[0] + b[0];
		target[1] = a[1] + b[1];
		return target;
	}
}
