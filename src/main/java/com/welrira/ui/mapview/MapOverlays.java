/*
 * Holds two warning list containers in volatile fields and exposes their union as the actions map.
 * Each read of actions calls collectActions, which walks the primary list and then the secondary
 * one, wrapping each warning in a WarningAction and skipping ids already present. Readers rebuild
 * from whatever containers the fields hold at that moment, so replacing a field is the whole
 * update.
 */
package com.welrira.ui.mapview;

import android.content.Context;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningList;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.ui.actions.RouteAction;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The warnings drawn on the map: the list sent by the server (primary, null until the first one
 * arrives) and the list that also holds the warnings the user reported since (secondary). Both
 * containers are replaced whole, never changed in place.
 */
public final class MapOverlays {

	/**
	 * Volatile, so a container assigned on one thread is seen by map readers on another.
	 */
	public volatile WarningListContainer primaryWarnings;

	public volatile WarningListContainer secondaryWarnings;

	/**
	 * The warnings of both lists as route actions, keyed by warning id; a warning in both lists
	 * appears once. The map is a live, read-only view, rebuilt from the current containers on each
	 * read.
	 */
	public final Map<Long, RouteAction> actions = new AbstractMap<Long, RouteAction>() {
		@Override
		public Set<Map.Entry<Long, RouteAction>> entrySet() {
			// Every call of entrySet, and so of get, size or iteration inherited from AbstractMap,
			// rebuilds the whole map from both lists.
			return Collections.unmodifiableMap(collectActions()).entrySet();
		}
	};

	public MapOverlays(Context context) {
		// The reported list starts empty so new reports can always be appended to it; the context
		// is not needed until the server list is loaded, which is done by the caller.
		this.secondaryWarnings = WarningListContainer.wrapList(new WarningList(new Warning[0]));
	}

	private Map<Long, RouteAction> collectActions() {
		Map<Long, RouteAction> result = new LinkedHashMap<Long, RouteAction>();
		// Primary goes first, so for an id in both lists the server's warning is kept and the
		// reported one skipped.
		addAll(result, this.primaryWarnings);
		addAll(result, this.secondaryWarnings);
		return result;
	}

	private static void addAll(Map<Long, RouteAction> into, WarningListContainer container) {
		// A container whose obj is null is skipped like a null container. Any other type in obj
		// makes the cast throw ClassCastException.
		WarningList list = container != null ? (WarningList) container.obj : null;
		if (list == null) {
			return;
		}
		for (Warning warning : list) {
			if (!into.containsKey(warning.id)) {
				into.put(warning.id, new WarningAction(warning));
			}
		}
	}

	/**
	 * A warning shown on the map. Its geometry is the section's route points for section controls,
	 * otherwise the warning's own location. Overlays are only reported once the heading check has
	 * placed them in the direction of travel, so they count as ahead.
	 */
	static final class WarningAction implements RouteAction {
		private final Warning warning;
		private final Iterable<GeoLocation> geometry;

		WarningAction(Warning warning) {
			this.warning = warning;
			GeoLocation[] section = warning.scAttributes != null && warning.scAttributes.routePoints != null
					? warning.scAttributes.routePoints.landmarks : null;
			// An empty landmark array counts as no section, so the geometry falls back to a
			// one-element list holding the warning's location.
			this.geometry = section != null && section.length > 0
					? Arrays.asList(section)
					: Collections.<GeoLocation>singletonList(warning.location);
		}

		@Override
		public Warning getWarning() {
			return this.warning;
		}

		@Override
		public Iterable<GeoLocation> getGeometry() {
			return this.geometry;
		}

		@Override
		public boolean isAhead() {
			return true;
		}
	}
}
