/*
 * Immutable outcome of one snap attempt: the snapped point, quality, direction, matched route,
 * segment index, direction flag and distance to the route; success means a snapped point exists.
 */
package com.welrira.ui.location.snapping;

import android.support.annotation.Nullable;

import com.welrira.datamodel.GeoLocation;
import com.welrira.services.navigation.RouteDefinition;

public final class SnapResult {

	@Nullable
	public final GeoLocation snappedPosition;
	public final float snapQuality; // <0,1>
	public final float direction; //rad
	public final RouteDefinition route;
	public final int routeIndex;
	public final boolean wrongDirection;
	/**
	 * Snapper fills this with the smallest plain distance to any segment, without the heading
	 * penalty, or with Double.MAX_VALUE when no segment range was found.
	 */
	public final double realDistance;
	public final boolean snappingSucceeded;

	public SnapResult() {
		// The empty result has no position, so snappingSucceeded is false; it has zero quality,
		// direction and distance and no route.
		this(null, 0.0f, 0.0f, null, 0, false, 0.0);
	}

	public SnapResult(@Nullable GeoLocation snappedPosition, float snapQuality, float direction, RouteDefinition route, int routeIndex, boolean wrongDirection, double realDistance) {
		this.snappedPosition = snappedPosition;
		this.snapQuality = snapQuality;
		this.direction = direction;
		this.route = route;
		this.routeIndex = routeIndex;
		this.wrongDirection = wrongDirection;
		this.realDistance = realDistance;
		this.snappingSucceeded = snappedPosition != null;
	}

	@Override
	public final String toString() {
		return "SnapResult[" +
				"snappedPosition: " + (this.snappedPosition != null ? this.snappedPosition.hashCode() : null) +
				", snapQuality: " + this.snapQuality +
				", direction: " + this.direction +
				", route: " + (this.route != null ? this.route.hashCode() : null) +
				", routeIndex: " + this.routeIndex +
				", wrongDirection: " + this.wrongDirection +
				", realDistance: " + this.realDistance +
				", snappingSucceeded: " + this.snappingSucceeded +
				']';
	}
}
