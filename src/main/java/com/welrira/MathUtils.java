/*
 * Static numeric helpers for vector angle, clamping, smoothstep and linear interpolation, all in
 * strictfp arithmetic.
 */
package com.welrira;

public final strictfp class MathUtils {

	/**
	 * Angle clockwise from +y, in [0, 2pi): (0,1) gives 0, (1,1) gives pi/4, and (-1,0) gives
	 * 3pi/2.
	 */
	public static double angleOf(double x, double y) {
		if (x == 0.0)
			return y >= 0.0 ? 0.0 : Math.PI;
		else
			return Math.PI / 2.0 - Math.atan(y / x) + (x > 0.0 ? 0.0 : Math.PI);
	}
	
	public static float clamp(float v, float min, float max) {
		return Math.min(Math.max(min, v), max);
	}

	public static double clamp(double v, double min, double max) {
		return Math.min(Math.max(min, v), max);
	}

	public static double smoothStep(double x, double i, double j) {
		double t = clamp((x - i) / (j - i), 0, 1); 
        return (t * t) * (3 - 2 * t);
	}
	
	public static double lerp(double from, double to, double factor) {
		return from + (to - from) * factor;
	}

}
