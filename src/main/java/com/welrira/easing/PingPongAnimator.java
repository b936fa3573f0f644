/*
 * Runs one CurveAnimation forward along a curve or backward along its reversed form, starting only
 * when idle and on the matching side of 0.5.
 */
package com.welrira.easing;

final public class PingPongAnimator {
	private double step;
	
	private Curve forward;
	private Curve backward;
	
	final public CurveAnimation animation;
	
	public PingPongAnimator(Curve forward, double step) {
		this.animation = new CurveAnimation();
		this.step = step;
		this.forward = forward;
		// The backward curve wraps the same forward instance rather than a copy.
		this.backward = new ReversedCurve(forward);
	}

	public PingPongAnimator(PingPongAnimator that) {
		this.animation = new CurveAnimation(that.animation);
		this.step = that.step;
		this.forward = that.forward == null ? null : that.forward.copy();
		this.backward = that.backward != null ? that.backward.copy() : null;
	}

	public final boolean startForward() {
		return this.tryForward(this.step);
	}
	
	private boolean tryForward(double step) {
		// Forward starts only from a value at or below 0.5 and backward only from one at or above
		// it, so at exactly 0.5 either may start.
		if (!this.animation.isRunning() && !(this.animation.value > 0.5)) {
			this.animation.start(this.forward, step);
			return true;
		}
		return false;
	}

	public final boolean startBackward() {
		return this.tryBackward(this.step);
	}
	
	private boolean tryBackward(double step) {
		if (!this.animation.isRunning() && !(this.animation.value < 0.5)) {
			this.animation.start(this.backward, step);
			return true;
		}
		return false;
	}

	public final boolean ensureStarted() {
		// The tiny step is passed to CurveAnimation.start; forward is tried first, so it wins at
		// value 0.5.
		return this.tryForward(1e-9) || this.tryBackward(1e-9);
	}

	public final boolean advance(double tick) {
		return this.animation.advance(tick);
	}

}
