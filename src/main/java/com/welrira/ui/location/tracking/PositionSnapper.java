/*
 * Turns a bare position, or a tracked location together with the previous location info, into a
 * tracked location.
 */
package com.welrira.ui.location.tracking;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.ui.location.TrackedLocation;

public interface PositionSnapper {

	TrackedLocation snapToPosition(GeoLocation g);
	TrackedLocation snapToRoute(TrackedLocation current, LocationInfo previous);

}
