/*
 * A holder that cannot be instantiated, since its constructor is private; it serves only as a
 * namespace for the host Listener.
 */
package com.welrira.ui.activity.map.fragments;

/**
 * The waypoint panel shown over the map; only its host's callbacks are declared here.
 */
public final class WaypointFragment {

	private WaypointFragment() {
	}

	/**
	 * Implemented by the activity showing the waypoint.
	 */
	public interface Listener {

		/**
		 * The panel asks to go back, as the back key would.
		 */
		void onBackRequested();
	}
}
