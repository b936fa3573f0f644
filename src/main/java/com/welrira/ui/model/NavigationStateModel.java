/*
 * Holds the navigation readout: rounded speed, heading, distance to the destination, a time series
 * of offsets and values, and a collapsed flag. Speed, the time series and distance notify
 * observers only when their value actually changes; the other setters always notify. As a
 * RouteListener, the model recomputes the distance from each snapped location to the destination.
 */
package com.welrira.ui.model;

import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.GeoLocation;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.event.RouteListener;
import com.welrira.ui.location.TrackedLocation;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public final class NavigationStateModel extends InfoModel implements RouteListener {
	float heading;
	volatile int speed;
	public volatile GeoLocation destination;
	volatile double distance;
	public int selected;
	private volatile Date time;
	/**
	 * offsets and values are read by the same index; size() is taken from offsets, so getValue
	 * relies on values being at least as long.
	 */
	private volatile int[] offsets;
	private volatile double[] values;
	private long baseTime;
	volatile boolean collapsed = true;

	public NavigationStateModel() {
	}

	public final void setSpeed(final float speed) {
		if (Float.isNaN(speed)) {
			return;
		}

		// A speed above 5 drops the fixed time, so getTime falls back to the current clock.
		if (speed > 5.0f) {
			setTime((Date) null);
		}

		// Rounded half up and clamped at zero: 12.4 becomes 12, 12.5 becomes 13, and -3 becomes 0.
		int newSpeed = Math.max(0, (int) (0.5f + speed));
		if (this.speed != newSpeed) {
			this.speed = newSpeed;
			this.notifyObservers();
		}
	}

	public final void setTimeSeries(final int[] offsets, final double[] values) {
		boolean dirty = false;

		// Arrays.equals compares contents, so passing an equal copy does not notify observers.
		if (!Arrays.equals(this.offsets, offsets)) {
			this.offsets = offsets;
			dirty = true;
		}

		if (!Arrays.equals(this.values, values)) {
			this.values = values;
			dirty = true;
		}

		if (dirty) {
			this.notifyObservers();
		}
	}

	public final Double getValue(int index) {
		return this.values != null ? this.values[index] : null;
	}

	public final Long getTimeAt(int index) {
		// Offsets are in seconds: with baseTime 0, a fixed time of 1000 ms and an offset of 60,
		// the result is 61000.
		return this.offsets != null ? (this.baseTime + this.getTime() + this.offsets[index] * 1000) : null;
	}

	public final int size() {
		return this.offsets == null ? 0 : this.offsets.length;
	}

	public final long getTime() {
		Date time = this.time;
		return time != null ? time.getTime() : System.currentTimeMillis();
	}

	public final void setTime(Date time) {
		this.time = time;
		this.notifyObservers();
	}

	@Override
	public final void onRouteResult(final TrackedLocation location, final RouteDefinition route, Collection<RouteAction> actions) {

		GeoLocation destination = this.destination;
		if (destination != null) {
			// Measured from the snapped sample position; with no destination set, the distance is
			// left unchanged.
			double distance = FPSphericalProjection.distanceApproximated(location.sample.snapped, destination);
			if (this.distance != distance) {
				this.distance = distance;
				this.notifyObservers();
			}
		}
	}

	@Override
	public final void onRouteCleared() {
	}

	public final boolean hasDestination() {
		return this.destination != null;
	}

	public final void clear() {
		this.distance = 0;
		this.offsets = null;
		this.values = null;
		this.notifyObservers();
	}

	public final void notifyChanged() {
		this.notifyObservers();
	}

	public final void setHeading(float heading) {
		this.heading = heading;
		this.notifyObservers();
	}

	public final void toggleCollapsed() {
		this.collapsed = !this.collapsed;
		this.notifyObservers();
	}
}
