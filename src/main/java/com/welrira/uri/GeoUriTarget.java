/*
 * Immutable result of parsing a URI: the optional location, converted to fixed point and wrapped
 * in a Waypoint, plus zoom, query and type. A null location gives a null waypoint.
 */
package com.welrira.uri;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.net.protocol.objects.Waypoint;

public final class GeoUriTarget
{
	public final float zoom;
	public final int type;
	public final Waypoint location;
	public final String query;

	public GeoUriTarget(GeoLocation location, float zoom, String query, int type)
	{
		this.location = location == null ? null : new Waypoint(new Position(FixedPointLocation.fromLocation(location)));
		this.zoom = zoom;
		this.query = query;
		this.type = type;
	}
}
