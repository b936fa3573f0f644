package com.welrira.model.planner;

import java.util.ArrayList;

public interface PlannerModelListener {
	void onModelReset();

	void onRouteEstimate(float routeLength, int travelTime);

	void onModelUpdated(PlannerModel model);

	/**
	 * Called when the waypoints of the {@link PlannerModel} changed.
	 */
	void onWaypointChanged(PlannerModel model, boolean routeReady, WaypointChangeType type);

	/**
	 * Called with the warning message of a computed route.
	 */
	void onWaypointNameError(String warnMessage);

	public enum WaypointChangeType {

		WAYPOINT_ADDED_FROM_ANOTHER_ACTIVITY,

		WAYPOINT_ADDED_FROM_COORDINATES_DIALOG,

		WAYPOINT_ADDED_FROM_VOICE_RECOGNITION,

		DEFAULT,
	}

	/**
	 * One entry per route waypoint; false means arrival is after the end of its time window.
	 */
	void onValidityChanged(ArrayList<Boolean> validity);
}
