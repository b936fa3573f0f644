/*
 * Mutable bookkeeping for route requests: attempt count and last request and update times, kept
 * next to the service core and settings it was created with. The enabled flag is fixed at false.
 */
package com.welrira.services.navigation;

import com.welrira.services.core.RoamingListener;
import com.welrira.settings.DefaultSettingsStore;

public final class RouteRequestState {
	public final RoamingListener serviceCore;
	public final DefaultSettingsStore settings;
	public int attempts;
	public long lastRequestMillis;
	public long lastUpdateMillis;
	public final boolean enabled = false;

	public RouteRequestState(RoamingListener serviceCore, DefaultSettingsStore settings) {
		this.serviceCore = serviceCore;
		this.settings = settings;
	}
}
