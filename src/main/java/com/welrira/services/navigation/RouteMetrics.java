package com.welrira.services.navigation;

import com.welrira.datamodel.FixedPointLocation;

import java.util.List;

/**
 * Queries over a route's points: per-index distance, span distance, point at an offset, and the
 * point list.
 */
public interface RouteMetrics {
	public float distanceAt(int index);
	
	FixedPointLocation pointAt(int index, float offset);
	
	public float distanceBetween(int index, int endIndex);
	
	public List<FixedPointLocation> getPoints();
}
