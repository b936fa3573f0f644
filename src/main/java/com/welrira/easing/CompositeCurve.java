/*
 * Chains two curves, so the output of first becomes the input of second.
 */
package com.welrira.easing;

final public class CompositeCurve implements Curve {
	final private Curve first;
	final private Curve second;

	public CompositeCurve(Curve first, Curve second) {
		this.first = first;
		this.second = second;
	}
	private CompositeCurve(CompositeCurve that) {
		// The copy deep-copies both curves and keeps null where the source had null.
		this.first = (that.first == null ? null : that.first.copy());
		this.second = (that.second != null ? that.second.copy() : null);
	}
	@Override
	final public Curve copy() {
		return new CompositeCurve(this);
	}
    
	@Override
    final public Object clone() {
    	return copy();
    }
	@Override
	final public double apply(double x) {
		return this.second.apply(this.first.apply(x));
	}
}
