/*
 * Collects the route's markers into tile buckets. When a route is set, these are the route points
 * and the destination; otherwise they are the stored flags. In both cases the marked point and the
 * current waypoint are added with their own icons.
 */
package com.welrira.opengl;

import com.welrira.Orange.R;
import com.welrira.datamodel.geometry.ItemFactory;
import com.welrira.datamodel.geometry.SizedItem;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.ui.ArrowIconResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Flag markers for the current route's points.
 */
final class WaypointMarkers extends TiledObjectCollector {

	final List<FavoriteLocation> flags = new ArrayList<FavoriteLocation>();
	List<FavoriteLocation> routePoints;
	FavoriteLocation destination;
	boolean flagsEnabled = true;

	Waypoint markedPoint;
	Waypoint waypoint;

	WaypointMarkers(ArrowIconResolver host) {
		super(host);
	}

	/**
	 * Rebuilds the markers from the route points or, without a route, from the flags.
	 */
	final void rebuildMarkers() {
		// Clearing first means each rebuild starts from nothing, so calling it twice does not
		// duplicate markers.
		clearAll();
		if (routePoints != null) {
			for (FavoriteLocation location : routePoints) {
				addPoint(location);
			}

			if (destination != null) {
				addPoint(destination);
			}
		} else {
			for (FavoriteLocation waypoint : flags) {
				// Flags always use the flag icon here, bypassing addPoint's choice by label or
				// place type.
				addMarker(waypoint.location, R.drawable.flag);
			}
		}

		if (markedPoint != null) {
			addMarker(markedPoint, R.drawable.marked_point);
		}

		if (waypoint != null) {
			addMarker(waypoint, R.drawable.waypoint);
		}
	}

	private void addMarker(Waypoint item, int iconId) {
		addRouteItem(new SizedItem(ItemFactory.wrap(item), iconId));
	}

	final boolean hasRoute() {
		return (routePoints != null);
	}
}
