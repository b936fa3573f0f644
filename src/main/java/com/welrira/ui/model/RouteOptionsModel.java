/*
 * Tracks route option state derived from each new route, and notifies observers only when at least
 * one of its flags was raised.
 */
package com.welrira.ui.model;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSummary;

public final class RouteOptionsModel extends InfoModel {
	private float durationMinutes;
	RouteSummary summary;
	public boolean enabled;
	public boolean changed;
	public boolean visibleChanged;
	public boolean refreshNeeded;
	public boolean done;
	public boolean confirmed;

	public RouteOptionsModel() {
	}

	public final void setRoute(RouteDefinition route) {
		// enabled follows RouteDefinition.isAbroad; changed is raised only when enabled switches
		// to true and is never cleared here.
		boolean valid = RouteDefinition.isAbroad(route.definition);
		boolean dirty = false;

		if (valid && this.enabled != valid) {
			this.changed = true;
			dirty = true;
		}

		this.enabled = valid;
		this.summary = route.routeSummary;
		// Travel time divided by 60: for example, 90 gives 1.5.
		this.durationMinutes = (float) route.definition.travelTime / 60.0f;

		// Until done is set, every route update requests a refresh.
		if (!this.done) {
			this.refreshNeeded = true;
			dirty = true;
		}

		// until confirmed, every route update is published
		if (!this.confirmed) {
			this.visibleChanged = true;
			dirty = true;
		}

		if (dirty) {
			this.notifyObservers();
		}
	}
}
