/*
 * Animates between two angles: a CurveAnimation eased by the shared ClampCurve yields progress,
 * which an AngleInterpolationCurve maps to an angle.
 */
package com.welrira.easing;

final public class CurveAnimator {
	private AngleInterpolationCurve curve;
	public final CurveAnimation animation = new CurveAnimation();
	
	public final void start(double from, double to) {
		final Curve clampCurve = ClampCurve.getInstance();
		this.curve = new AngleInterpolationCurve(from, to);
		this.animation.start(clampCurve, 1.0);
	}
	
	public final double advance(double tick) {
		this.animation.advance(tick);
		// start must be called first, because curve is only assigned there.
		return this.curve.apply(this.animation.value);
	}
	
}
