/*
 * Callback contract for route requests: a final result with a code, success flag, error text and
 * queue id, plus visits to single waypoints with or without a label.
 */
package com.welrira.ui.controller;

import com.welrira.ui.model.WaypointInfo;

public interface RouteCallbacks {


	void onResult(int resultCode, Boolean success, String errorMessage, final long routeRequestsQueueId);

	void onItem(WaypointInfo item);

	/**
	 * Visit single WaypointInfo with current label.
	 */
	void onItemWithLabel(final WaypointInfo item, String label);

}
