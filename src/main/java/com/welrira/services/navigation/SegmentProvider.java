/*
 * Returns a route's path points selected by a type byte.
 */
package com.welrira.services.navigation;

import com.welrira.datamodel.geometry.PathPoint;

import java.util.List;

public interface SegmentProvider {
	
	List<PathPoint> getSegments(byte type);
}
