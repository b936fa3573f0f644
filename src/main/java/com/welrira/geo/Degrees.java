/*
 * Kilometres spanned by one degree of latitude, or of longitude at a given latitude.
 */
package com.welrira.geo;

public class Degrees {

	private static final double TO_RADIANS = Math.PI / 180.0;

	public static final double latitudeDegreeLength() {
		return 111.0635883412729;
	}

	/**
	 * Polynomial in the squared cosine of the latitude in degrees; at 0° it gives 111.69393 −
	 * 0.374472 ≈ 111.319 km and falls toward zero at the poles.
	 */
	public static final double longitudeDegreeLength(final double where) {
		final double cosLat = Math.cos(TO_RADIANS * where);
		final double cos2Lat = cosLat * cosLat;
		return cosLat * (cos2Lat * (0.001888 * cos2Lat - 0.37636) + 111.69393);
	}

}
