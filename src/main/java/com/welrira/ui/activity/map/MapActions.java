/*
 * Turns an intent action string into a map view mode, and a mode into the fragment class that
 * displays it.
 */
package com.welrira.ui.activity.map;

import com.welrira.services.map.MapViewMode;
import com.welrira.ui.activity.map.fragments.AlternativesFragment;
import com.welrira.ui.activity.map.fragments.BaseMapFragment;
import com.welrira.ui.activity.map.fragments.MapBrowsingFragment;
import com.welrira.ui.activity.map.fragments.MapSearchFragment;
import com.welrira.ui.activity.map.fragments.RouteNavigationFragment;
import com.welrira.ui.activity.map.fragments.SelectPointFragment;

public final class MapActions {

	/**
	 * Comparing each constant against the action is null-safe, so a null or unknown action falls
	 * back to MAP.
	 */
	static MapViewMode modeForAction(final String action) {
		if ("com.welrira.ui.activity.map.ACTION_SEARCH".equals(action)) {
			return MapViewMode.SEARCH;
		} else if ("com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_NAVIGATE".equals(action)
				|| "com.welrira.ui.activity.map.ACTION_CONTINUE_NAVIGATING".equals(action)
				|| "com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_DISPLAY".equals(action)
				|| "com.welrira.ui.activity.map.ACTION_DOWNLOAD_AND_NAVIGATE_WITHOUT_ALTERNATIVES".equals(action)) {
			// All four download and navigate actions share the ROUTE mode.
			return MapViewMode.ROUTE;
		} else if ("com.welrira.ui.activity.map.ACTION_CHOOSE_POINT".equals(action)) {
			return MapViewMode.SELECT_POINT;
		} else {
			return MapViewMode.MAP;
		}
	}

	/**
	 * None of the actions above produces ALTERNATIVES; a mode not listed here returns null, and a
	 * null mode throws NullPointerException in the switch.
	 */
	static Class<? extends BaseMapFragment> fragmentClassFor(final MapViewMode mode) {
		switch (mode) {
		case MAP:
			return MapBrowsingFragment.class;
		case ROUTE:
			return RouteNavigationFragment.class;
		case ALTERNATIVES:
			return AlternativesFragment.class;
		case SEARCH:
			return MapSearchFragment.class;
		case SELECT_POINT:
			return SelectPointFragment.class;
		}

		return null;
	}
}
