package com.welrira.easing;

/**
 * Default curve for an idle CurveAnimation. It returns 0 for every input.
 */
final public class ZeroCurve implements Curve {
	private static final Curve INSTANCE = new ZeroCurve();

	private ZeroCurve() {
	}

	@Override
	final public double apply(double x) {
		return 0.0;
	}
	
	@Override
	final public Curve copy() {
		return new ZeroCurve();
	}

    @Override
    final public Object clone() {
    	return copy();
    }
    
	public static Curve getInstance() {
		return INSTANCE;
	}
}
