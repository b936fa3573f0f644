package com.welrira.ui.activity.map;

import android.os.Bundle;

import com.welrira.net.protocol.objects.FavoriteLocation;

/**
 * Mutable view state built from the opening params.
 */
public final class MapViewState {

	public final MapViewParams params;

	public float zoom;
	public boolean changed;
	public boolean active;
	boolean restored;
	public boolean animate;
	Bundle savedState;
	FavoriteLocation result;
	String action;
	String query;

	MapViewState(final MapViewParams params, final boolean animate, final String action) {
		this.params = params;
		// Starts from the requested zoom and may later diverge from params.zoom.
		zoom = params.zoom;
		active = true;
		this.animate = animate;
		this.action = action;
	}
}
