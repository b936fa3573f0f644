/*
 * Holds the latest nearby car parks, an availability state and a distance for
 * NearbyCarParksBinder; updated data and distance changes notify observers.
 */
package com.welrira.ui.model;

import com.welrira.services.NearbyCarParks;
import com.welrira.services.core.NearbyCarParksRequester;

public final class NearbyCarParksModel extends InfoModel implements NearbyCarParksRequester.CarParksListener {
	NearbyCarParks carParks;
	public int state;
	double distance = Double.POSITIVE_INFINITY;

	public NearbyCarParksModel() {
	}

	@Override
	public final void onDataUpdated(NearbyCarParks carParks) {
		this.carParks = carParks;
		this.notifyObservers();
	}

	/**
	 * Received data is ignored; only onDataUpdated replaces the car parks.
	 */
	@Override
	public final void onDataReceived(NearbyCarParks carParks) {
	}

	/**
	 * reset does not notify, so observers see the cleared values only at the next notification.
	 */
	public final void reset() {
		this.carParks = null;
		this.distance = Double.POSITIVE_INFINITY;
	}

	public final void setDistance(double distance) {
		this.distance = distance;
		this.notifyObservers();
	}

	public final boolean isAvailable() {
		return this.state == 1;
	}
}
