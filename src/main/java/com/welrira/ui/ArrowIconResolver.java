/*
 * Maps maneuver ids and waypoints to icon resources, and exposes the lane marker styles.
 */
package com.welrira.ui;

import com.welrira.net.protocol.objects.Waypoint;

public interface ArrowIconResolver {
	public int resolveIcon(int id);
	public LaneMarker[] getStyles();
	public int resolveIconFor(final Waypoint w);
}
