/*
 * Holds the data for a waypoints row and tags it with the WAYPOINTS type. The data is one icon and
 * a mutable list of WaypointItem entries, each keeping a name, an address and the Waypoint itself.
 */
package com.welrira.ui.activity.misc;

import android.graphics.drawable.Drawable;

import com.welrira.net.protocol.objects.Waypoint;

import java.util.ArrayList;
import java.util.List;

public final class WaypointsListItemHolder implements IManeuverListItemHolder {

	public static final class WaypointItem {

		final String name;
		final String address;
		final Waypoint point;

		/**
		 * Built by the route details builder for each waypoint row.
		 */
		public WaypointItem(String name, String address, Waypoint point) {
			this.name = name;
			this.address = address;
			this.point = point;
		}
	}

	final Drawable icon;

	public final List<WaypointItem> waypoints;

	public WaypointsListItemHolder(Drawable icon) {
		this.icon = icon;
		// The list starts empty, and callers fill the public field after construction.
		this.waypoints = new ArrayList<WaypointItem>();
	}

	@Override
	public final Type getType() {
		return Type.WAYPOINTS;
	}
}
