/*
 * Interpolates between two angles in radians along the shorter way round the circle.
 */
package com.welrira.easing;

final public class AngleInterpolationCurve implements Curve {
    final private double angle;
    final private double startValue;
    final private double offset;

    public AngleInterpolationCurve(double a, double b) {
        final double k = Math.cos(a);
        final double l = Math.sin(a);
        final double m = Math.cos(b);
        final double n = Math.sin(b);

        // The two arguments are sin(b - a) and cos(b - a), so angle is b - a wrapped into the
        // range -π to π.
        this.angle      = Math.atan2(k * n - m * l, k * m + l * n);
        this.startValue = a;
        this.offset     = b - this.angle;
    }

    public AngleInterpolationCurve(AngleInterpolationCurve that) {
        this.angle      = that.angle;
        this.startValue = that.startValue;
        this.offset     = that.offset;
    }

    @Override
    final public Curve copy() {
        return new AngleInterpolationCurve(this);
    }
    
    @Override
    final public Object clone() {
    	return copy();
    }

    @Override
    final public double apply(double x) {
        // The first half counts from a and the second back from b, which agree modulo 2π; for
        // example, a = 0.1 and b = 2π - 0.1 give angle -0.2, so x = 0.25 yields 0.05.
        return (x < 0.5 ? this.startValue : this.offset) + this.angle * x;
    }
}
