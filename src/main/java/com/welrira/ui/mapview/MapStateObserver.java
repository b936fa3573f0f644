/*
 * Records section-control gate passes in a GatewayCache and keeps a RoutePath per passed gate in
 * paths, both keyed by warning id. setPosition adds or replaces an entry, and location fixes
 * remove entries older than GatewayCache.timeoutMillis together with their paths. getItems returns
 * only paths whose gateway is still known. After each change and at the end of each route update
 * round, saveGateways writes all entries as JSON strings under
 * RegistryKeys.SECTION_CONTROL_GATEWAYS. Methods touching paths are synchronized on this object,
 * and the gateway array is also guarded by locking the cache.
 */
package com.welrira.ui.mapview;

import android.support.v4.util.LongSparseArray;

import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.opengl.DistanceCalculator;
import com.welrira.opengl.GeometricalCalculationsUtils;
import com.welrira.opengl.SphericalDistance;
import com.welrira.opengl.Vector2Ops;
import com.welrira.services.location.LocationUpdateListener;
import com.welrira.services.map.RouteOverlay;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RoutePath;
import com.welrira.services.navigation.SectionEntrySnapshot;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.actions.RouteAction;
import com.welrira.ui.location.GatewayCache;
import com.welrira.ui.map.TileLoadListener;
import com.welrira.utils.RouteUpdateType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the map-side state the services share with the screen: the section-control gates the
 * driver has passed, with the section paths used to follow progress through them, kept across
 * restarts in the settings.
 */
public final class MapStateObserver implements RouteOverlay, LocationUpdateListener, TileLoadListener {

	private final DefaultSettingsStore settings;
	private final GatewayCache gateways;
	/**
	 * One set of calculators is shared by every RoutePath built here.
	 */
	private final GeometricalCalculationsUtils geometry =
			new GeometricalCalculationsUtils(new Vector2Ops(), new DistanceCalculator(), new SphericalDistance());

	/** Section paths by the id of their entry warning, in the order the gates were passed. */
	private final Map<Long, RoutePath> paths = new LinkedHashMap<Long, RoutePath>();

	public MapStateObserver(DefaultSettingsStore settings) {
		this.settings = settings;
		// The cache gets the same settings store that saveGateways writes to.
		this.gateways = new GatewayCache(settings);
	}

	/**
	 * The driver is at the given distance from the entry gate of a section control: the entry is
	 * recorded (the latest pass replaces an older one) and the section's path is kept to follow
	 * the progress through it. Warnings without a section are ignored.
	 */
	@Override
	public final synchronized void setPosition(RouteAction action, long timestamp, double distance) {
		Warning warning = action.getWarning();
		if (warning.scAttributes == null || warning.scAttributes.isEmpty()) {
			return;
		}
		boolean along = action.isAhead();
		synchronized (this.gateways) {
			// Putting under the same id replaces the earlier snapshot, so each section keeps only
			// its latest entry time, distance and direction.
			this.gateways.gateways.put(warning.id, new SectionEntrySnapshot(warning.id, timestamp, distance, along));
		}
		// A new RoutePath is built on every pass, even for a section already present.
		// LinkedHashMap keeps a replaced key in its first insertion position.
		this.paths.put(warning.id, new RoutePath(warning, along, this.geometry));
		saveGateways();
	}

	@Override
	public final SectionEntrySnapshot getRouteById(long routeId) {
		// getItems treats a null answer here as no remembered entry for that id.
		return this.gateways.getGateway(routeId);
	}

	/**
	 * The paths of the sections whose entry is still remembered; entries dropped by the gateway
	 * timeout take their paths with them.
	 */
	@Override
	public final synchronized Collection<RoutePath> getItems() {
		List<RoutePath> items = new ArrayList<RoutePath>(this.paths.size());
		for (Map.Entry<Long, RoutePath> entry : this.paths.entrySet()) {
			if (this.gateways.getGateway(entry.getKey()) != null) {
				items.add(entry.getValue());
			}
		}
		return items;
	}

	/**
	 * Section passes are recorded through setPosition; the route itself is not kept here.
	 */
	@Override
	public final void onRouteUpdate(RouteDefinition route, RouteUpdateType updateType) {
	}

	/**
	 * A route update round is over: the gate entries are written out, so passes recorded while
	 * routing survive a restart of the app.
	 */
	@Override
	public final synchronized void onRouteUpdateFinished() {
		saveGateways();
	}

	/**
	 * Drops the gate entries (and their paths) older than the gateway timeout at the time of the
	 * fix.
	 */
	@Override
	public final synchronized void onLocationUpdate(boolean locationAcquired, LocationInfo location, float distance) {
		// The fix's own real time is preferred over the device clock. With it, an entry stamped
		// 1000 is dropped by a fix at 1000 + timeoutMillis + 1, not by one at exactly 1000 +
		// timeoutMillis.
		long now = location != null && location.realTime != null ? location.realTime.getTime() : System.currentTimeMillis();
		LongSparseArray<SectionEntrySnapshot> entries = this.gateways.gateways;
		boolean removed = false;
		synchronized (this.gateways) {
		// Walks backwards so removeAt does not shift the indexes still to be visited.
		for (int i = entries.size() - 1; i >= 0; i--) {
			SectionEntrySnapshot snapshot = entries.valueAt(i);
			if (snapshot != null && now - snapshot.timestamp > GatewayCache.timeoutMillis) {
				// The path goes with its gateway so paths and the cache stay in step.
				this.paths.remove(entries.keyAt(i));
				entries.removeAt(i);
				removed = true;
			}
		}
		}
		// Settings are rewritten only when something expired, not on every fix.
		if (removed) {
			saveGateways();
		}
	}

	/**
	 * The data sources report each loaded tile here; the gates do not depend on tiles.
	 */
	@Override
	public final void onTileLoaded(TileId tileId) {
	}

	private void saveGateways() {
		LongSparseArray<SectionEntrySnapshot> entries = this.gateways.gateways;
		List<String> stored = new ArrayList<String>(entries.size());
		synchronized (this.gateways) {
		for (int i = 0; i < entries.size(); i++) {
			// Entries whose toJson returns null are left out of the stored array.
			String json = entries.valueAt(i).toJson();
			if (json != null) {
				stored.add(json);
			}
		}
		}
		// The whole array is written each time, so the stored list matches the cache as it was at
		// this call.
		this.settings.putStringArray(RegistryKeys.SECTION_CONTROL_GATEWAYS, stored.toArray(new String[stored.size()]));
	}
}
