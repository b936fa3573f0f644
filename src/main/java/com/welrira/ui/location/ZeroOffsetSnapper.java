/*
 * A RoadSnapper whose heading weight is zero for every course and slope angle.
 */
package com.welrira.ui.location;

import com.welrira.services.map.MapView;

public final class ZeroOffsetSnapper extends RoadSnapper {
	
	public ZeroOffsetSnapper(MapView mapView) {
		super(mapView);
	}

	@Override
	protected final double headingWeight(double courseAngle, double slopeAngle) {
		return 0;
	}

}
