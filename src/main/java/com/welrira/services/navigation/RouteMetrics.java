package com.welrira.services.navigation;

import com.welrira.datamodel.FixedPoint2;

import java.util.List;

/**
 * Distance and point lookups over a route's landmarks by index.
 */
public interface RouteMetrics {
	public float distanceAt(int index);
	
	/**
	 * Returns the point offset along the route from the index, or null past the end.
	 */
	FixedPoint2 pointAt(int index, float offset);
	
	public float distanceBetween(int index, int endIndex);
	
	public List<FixedPoint2> getPoints();
}
