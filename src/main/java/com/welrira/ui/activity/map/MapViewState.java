/*
 * Holds changeable state for one map screen, seeded from MapViewParams: zoom is copied from
 * params, tracking starts true, and onceOnly and mapMode come from the caller. All other fields
 * keep their defaults, false or null, until package code sets them.
 */
package com.welrira.ui.activity.map;

import android.os.Bundle;

import com.welrira.net.protocol.objects.FavoriteLocation;

public final class MapViewState {

	public final MapViewParams params;

	public float zoom;
	public boolean omitLocalization;
	public boolean tracking;
	boolean routeDownloadScheduled;
	public boolean onceOnly;
	Bundle controllerState;
	FavoriteLocation selectedLocation;
	String mapMode;
	String actionOverride;

	MapViewState(final MapViewParams params, final boolean onceOnly, final String mapMode) {
		this.params = params;
		// Zoom is copied, so changing it here leaves params.zoom untouched.
		zoom = params.zoom;
		tracking = true;
		this.onceOnly = onceOnly;
		this.mapMode = mapMode;
	}
}
