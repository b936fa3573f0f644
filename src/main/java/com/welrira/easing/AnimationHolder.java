/*
 * Bundles a pair of axis curves with its own CurveAnimation instance.
 */
package com.welrira.easing;

public final class AnimationHolder {
	public CurvePair bounds;
	public final CurveAnimation animation = new CurveAnimation();
}
