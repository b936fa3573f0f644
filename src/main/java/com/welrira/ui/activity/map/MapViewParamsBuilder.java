/*
 * Package code sets the fields and build() copies them; unset fields give zoom 0, location null
 * and mode -1.
 */
package com.welrira.ui.activity.map;

import com.welrira.net.protocol.objects.Waypoint;

public final class MapViewParamsBuilder {
	float zoom;
	Waypoint location;
	int mode = -1;

	public final MapViewParams build() {
		return new MapViewParams(zoom, location, mode);
	}
}
