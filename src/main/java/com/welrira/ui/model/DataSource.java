/*
 * Read-only view of a displayed item: its route location, waypoint, icon, and its alternate and
 * active flags.
 */
package com.welrira.ui.model;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.ui.graphics.DrawableSource;

public interface DataSource {
	GeoLocation getRoute();

	Waypoint getLocation();

	DrawableSource getIcon();

	boolean isAlternate();

	boolean isActive();
}
