/*
 * Holds a Curve, a duration and an elapsed time. start installs the curve, resets elapsed and sets
 * value to the curve at 0. Each advance adds to elapsed and recomputes value. isRunning compares
 * elapsed with duration, so both advance and callers share one notion of finished.
 */
package com.welrira.easing;

/**
 * Drives a curve over time. value caches the curve at the clamped progress elapsed/duration.
 */
final public class CurveAnimation {
	/**
	 * Both fields use the same time unit as the delta passed to advance, and duration stays 0
	 * until start is called.
	 */
	private double duration;
	private double elapsed;

	private Curve curve = ZeroCurve.getInstance();

	/**
	 * Public and mutable; readers take it directly after start or advance.
	 */
	public double value;

	public CurveAnimation() {
	}

	/**
	 * Duplicates the curve so the two animations don't share one.
	 */
	public CurveAnimation(CurveAnimation that) {
		this.duration = that.duration;
		this.elapsed = that.elapsed;
		this.value = that.value;
		this.curve = (that.curve == null ? null : that.curve.copy());
	}

	/**
	 * Zero or negative duration throws. value is set to curve(0) right away.
	 */
	public final void start(Curve curve, double duration) {
		if (duration <= 0.0) {
			throw new IllegalArgumentException();
		}

		this.curve = curve;
		this.elapsed = 0.0;
		this.duration = duration;

		// curve must not be null here, since it is applied immediately.
		this.value = this.curve.apply(0.0);
	}

	/**
	 * A negative delta throws. Progress is capped at 1, so overshooting holds the final value.
	 */
	public final boolean advance(double delta) {
		if (delta < 0.0) {
			throw new IllegalArgumentException();
		}

		this.elapsed += delta;

		final double q = this.elapsed / this.duration;
		// Example: with duration 2.0 and elapsed 3.0, q is 1.5 and the curve is applied at 1.0.
		this.value = this.curve.apply(Math.min(q, 1.0));

		// Goes false on the same call that first reaches or passes the duration, when value
		// already holds the curve at 1.
		return isRunning();
	}

	public final boolean isRunning() {
		return this.elapsed < this.duration;
	}
}
