/*
 * Builds message type 65545 and also reads its own fields back. The constructor writes the phrase,
 * shortcut query, reference location key, route token and sort order, and the getters read the
 * same keys from the root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.RouteToken;

/**
 * Free-text search; the results come back as a stream of records.
 */
public final class SearchRequest extends Packet {

	public SearchRequest() {
		super(65545);
	}

	/**
	 * Only the phrase is required. The reference location travels as its long key; a route token
	 * searches along the route.
	 */
	public SearchRequest(String phrase, String shortcutQuery, GeoLocation refLocation, RouteToken routeToken, Boolean sortOrder) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("phrase", phrase);
		bag.putObject("shortcut.query", shortcutQuery);
		if (refLocation != null) {
			// The location is stored as a fixed-point key. getRefLocation reverses this with
			// fromKey, so it returns a FixedPointLocation built from the key, not the GeoLocation
			// passed in.
			bag.putLong("ref.loc", FixedPointLocation.fromLocation(refLocation).toKey());
		}
		bag.putBag("route.token", routeToken);
		bag.putObject("sort.order", sortOrder);
	}

	public final boolean hasRouteToken() {
		return this.getRootRecord().containsKey("route.token");
	}

	public final String getSearchPhrase() {
		return this.getRootRecord().getString("phrase");
	}

	public final String getShortcutQuery() {
		return this.getRootRecord().getString("shortcut.query");
	}

	/**
	 * Null when no reference location was sent.
	 */
	public final GeoLocation getRefLocation() {
		final Long key = this.getRootRecord().getLong("ref.loc");
		return key != null ? FixedPointLocation.fromKey(key) : null;
	}

}
