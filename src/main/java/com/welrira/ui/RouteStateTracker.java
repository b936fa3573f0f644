/*
 * Records the kind of the most recently updated route and uses it to answer an enabled check. The
 * check is true while no route update is active or when that kind equals 1.
 */
package com.welrira.ui;

import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.location.LocationCache;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.routeupdates.RouteUpdateListener;
import com.welrira.utils.RouteUpdateType;

public final class RouteStateTracker implements LocationCache.EnabledCheck, RouteUpdateListener {
	private final DefaultSettingsStore settings;
	/**
	 * Volatile, so a value written by a route update is visible to isEnabled on another thread;
	 * null means no update is active.
	 */
	private volatile Integer cachedStyle;
	
	public RouteStateTracker(DefaultSettingsStore settings) {
		this.settings = settings;
	}
	
	@Override public final boolean isEnabled() {
		// Read once into a local, so the null check and the comparison see the same value.
		Integer cached = this.cachedStyle;
		return cached == null || cached == 1;
	}
	
	@Override public final void onRouteUpdate(RouteDefinition route, RouteUpdateType s) {
		cachedStyle = route.meta.kind;
	}

	@Override public final void onRouteUpdateFinished() {
		cachedStyle = null;
	}
}
