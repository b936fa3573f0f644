/*
 * A holder that cannot be instantiated, since its constructor is private; it only scopes the
 * Listener callback that an activity implements to host point details.
 */
package com.welrira.ui.activity.map.fragments;

import com.welrira.net.protocol.objects.FavoriteLocation;

/**
 * The details of a point shown over the map; only its host's callbacks are declared here.
 */
public final class PointDetailsFragment {

	private PointDetailsFragment() {
	}

	/**
	 * Implemented by the activity showing the point.
	 */
	public interface Listener {

		/**
		 * The route settings for the point were dropped; returns whether the map moved back to the
		 * point.
		 */
		boolean onRouteSettingsCancelled(FavoriteLocation reference);
	}
}
