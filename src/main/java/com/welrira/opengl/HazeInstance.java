/*
 * A mutable route entry that holds a route's data along with a geographic position, screen bounds,
 * a state and a variant; the state starts as INVALID_POSITION until setState runs.
 */
package com.welrira.opengl;

import android.graphics.Rect;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.HazeRouteData;

public final class HazeInstance implements HazeEntry {

	private final HazeRouteData routeInfo;
	private GeoLocation pinpoint;
	Rect dimensions;
	private HazeState state = HazeState.INVALID_POSITION;
	private EHazeVariant variant;

	public HazeInstance(HazeRouteData routeInstance) {
		this.routeInfo = routeInstance;
	}

	/**
	 * Copies the location and the bounds rectangle, so moving the copy leaves the original as it
	 * was, while routeInfo stays shared between both.
	 */
	private HazeInstance(HazeInstance haze) {
		this.routeInfo = haze.routeInfo;
		this.pinpoint = haze.pinpoint == null ? null : haze.pinpoint.copy();
		this.dimensions = new Rect(haze.dimensions);
		this.state = haze.state;
		this.variant = haze.variant;
	}

	@Override
	public final Object clone() {
		return new HazeInstance(this);
	}

	@Override
	public final HazeRouteData getSegment() {
		return routeInfo;
	}

	@Override
	public final EHazeVariant getVariantValue() {
		return variant;
	}

	@Override
	public final Void setVariant(EHazeVariant variant) {
		this.variant = variant;
		return null;
	}

	@Override
	public final String getName() {
		return routeInfo.getName();
	}

	@Override
	public final Rect getBounds() {
		return dimensions;
	}

	@Override
	public final int getLevel() {
		// Chooses between two fixed values by whether the route data reports itself valid.
		return routeInfo.isValid() ? 0xffff0000 : 0xff000000;
	}

	@Override
	public final void setPosition(GeoLocation pinpoint) {
		this.pinpoint = pinpoint;
	}

	@Override
	public final GeoLocation getPosition() {
		return pinpoint;
	}

	@Override
	public final void setState(HazeState status) {
		this.state = status;
	}

	@Override
	public final HazeState getState() {
		return state;
	}

	@Override
	public final String toString() {
		// Includes hashCode because two instances on one route can differ only by identity.
		return "Haze hashCode: " + hashCode() + ", " + "routeInfoInstance: " + this.routeInfo + ", "
			+ "pinpoint: " + this.pinpoint + ", " + "dimensions: " + this.dimensions + ", " + "state: " + this.state
			+ ", " + "variant: " + this.variant;
	}

}
