/*
 * Holds a warning type and a location list for a waypoint, plus a nullable Boolean flag that stays
 * null until it is set.
 */
package com.welrira.ui.model;

import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.WarningType;

public final class WaypointInfo {
	public final WarningType location;
	public final LocationList address;
	public Boolean flag;

	public WaypointInfo(final WarningType location, final LocationList address) {
		this.location = location;
		this.address = address;
	}

}
