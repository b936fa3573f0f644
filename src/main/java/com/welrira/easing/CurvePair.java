/*
 * Builds linear curves between two locations, with latitude on xAxis and longitude on yAxis.
 */
package com.welrira.easing;

import com.welrira.datamodel.GeoLocation;

final public class CurvePair {
	final public LinearCurve xAxis;
	final public LinearCurve yAxis;
	public CurvePair(GeoLocation source, GeoLocation destination) {
		this.xAxis = new LinearCurve(source.getLatitude(), destination.getLatitude());
		this.yAxis = new LinearCurve(source.getLongitude(), destination.getLongitude());
	}
}
