/*
 * Carries the current ParkingPayments map and a ready flag; setMap and clear both notify
 * observers.
 */
package com.welrira.ui.model;

import com.welrira.datamodel.maps.compact.ParkingPayments;

public final class MapModel extends InfoModel {
	public boolean ready;
	public ParkingPayments map;
	private boolean hasMap;

	public final void setMap(ParkingPayments map) {
		this.map = map;
		// hasMap is true only for a non-null map whose ids are also non-null.
		this.hasMap = map != null && map.ids != null;
		this.notifyObservers();
	}

	public final void clear() {
		this.hasMap = false;
		this.notifyObservers();
	}
}
