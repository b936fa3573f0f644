/*
 * Reports a typed waypoint query that could not be resolved.
 */
package com.welrira.model.planner;

public interface InvalidWaypointListener {
	void onInvalidWaypoint(String query, int invalidWaypointIndex);
}
