/*
 * Keeps hint text per waypoint, using the supplied resolver to map each view to its waypoint.
 * setHint and getHint called with the same view therefore reach the same entry.
 */
package com.welrira.ui.controller;

import android.view.View;

import com.welrira.ui.utils.PlannerWaypoint;
import com.welrira.view.HintsTextView;

import java.util.HashMap;
import java.util.Map;

public final class PlannerHintsStore {
	public final Map<PlannerWaypoint, String> hints = new HashMap<>();
	final WaypointResolver resolver;

	public PlannerHintsStore(WaypointResolver resolver) {
		this.resolver = resolver;
	}

	public final void setHint(final HintsTextView forView, String hint) {
		// Views that do not allow the drop-down are ignored, and any stored hint for them stays as
		// it is.
		if (forView.dropDownAllowed) {
			if (hint != null) {
				hint = hint.trim();
			}

			final PlannerWaypoint waypoint = resolver.resolveWaypoint(forView);
			// A null, empty or whitespace-only hint, such as "  " after trimming, removes the
			// waypoint's entry instead of storing it.
			if (hint != null && hint.length() > 0) {
				hints.put(waypoint, hint);
			} else if (hints.containsKey(waypoint)) {
				hints.remove(waypoint);
			}
		}
	}

	public final String getHint(final View forView) {
		final PlannerWaypoint waypoint = resolver.resolveWaypoint(forView);
		return hints.get(waypoint);
	}

	public interface WaypointResolver {
		PlannerWaypoint resolveWaypoint(final View forView);
	}
}
