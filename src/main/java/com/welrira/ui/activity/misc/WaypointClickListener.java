/*
 * Click handler for one waypoint view. It forwards that waypoint to the adapter's item click
 * listener, read at click time, so a listener set after binding still receives it.
 */
package com.welrira.ui.activity.misc;

import android.view.View;

final class WaypointClickListener implements View.OnClickListener {

	final WaypointsListItemHolder waypointsItem;
	final WaypointsListItemHolder.WaypointItem waypoint;
	final ManeuverListAdapter adapter;

	WaypointClickListener(ManeuverListAdapter adapter, WaypointsListItemHolder waypointsItem, WaypointsListItemHolder.WaypointItem waypointItem) {
		this.adapter = adapter;
		this.waypointsItem = waypointsItem;
		this.waypoint = waypointItem;
	}

	@Override
	public void onClick(final View view) {
		if (adapter.itemClickListener != null) {
			adapter.itemClickListener.onItemClicked(this.waypoint);
		}
	}
}
