/*
 * Converts between doubles and fixed-point longs with 20 fraction bits, for example 1.5 to
 * 1572864, truncating toward zero.
 */
package com.pellevio.fpmath;

public final class FixedPoint {
	private static final double INV_ONE = 1.0d/(1<<20); //2^-20
	private static final int ONE = 1<<20; //2^20 = 1048576

	public static final double fptod(long fp) {
		return fp*INV_ONE;
	}
	
	public static final long dtofp(double d) {
		return (long)(d*ONE);
	}
}
