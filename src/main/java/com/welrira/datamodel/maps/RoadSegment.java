/*
 * Declares a landmarked road item carrying names, lane counts, z levels, driving side,
 * per-direction speed limits and dynamic values, a class id and parking payments.
 */
package com.welrira.datamodel.maps;

import com.welrira.datamodel.maps.compact.ParkingPayments;

public interface RoadSegment extends LandmarkedItem {
	String getStreetName();
	String getAdminName();

	int getForwardLanes();
	int getBackwardLanes();
	int getZFrom();
	int getZTo();

	boolean isRhsDriving();

	int getSpeedLimitForward();
	int getSpeedLimitBackward();
	String getRoadNumber();
	int getClassId();
	int getDynamicForward();
	int getDynamicBackward();

	ParkingPayments getParkingPayments();
}
