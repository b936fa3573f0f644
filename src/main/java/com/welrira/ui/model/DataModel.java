/*
 * Observable holder of one GeoLocation. setRoute replaces it and always notifies, even when the
 * new value is null or equal.
 */
package com.welrira.ui.model;

import com.welrira.datamodel.GeoLocation;

public class DataModel extends InfoModel {
	private GeoLocation route;

	public DataModel(GeoLocation point) {
		super();
		this.route = point;
	}

	public final void setRoute(GeoLocation newRoute) {
		route = newRoute;
		notifyObservers();
	}

	public GeoLocation getRoute() {
		return route;
	}
}
