/*
 * Read-only contract: implementations supply the warning, its geometry and the ahead flag, and
 * nothing here lets callers change them.
 */
package com.welrira.ui.actions;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.Warning;

/**
 * A warning met along the way: the warning itself, the stretch of road it covers, and whether it
 * lies ahead of the driver.
 */
public interface RouteAction {
	Warning getWarning();

	/**
	 * The points of the road the warning covers, or null when it covers a single point.
	 */
	Iterable<GeoLocation> getGeometry();

	boolean isAhead();
}
