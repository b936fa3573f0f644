/*
 * Extends the base map tile with places, tracks and landscape, each read from a sub-bag of the
 * same bag. toBag starts from the base tile's bag and adds the three extra keys, so a round trip
 * keeps every field of both classes.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;

public final class FullTile extends MapTile {
	final PlaceSet places;
	final TrackList tracks;
	final CompactPolygons landscape;

	public FullTile(PropertyBag bag) {
		// The base fields are read first, from the same bag.
		super(bag);
		this.places = new PlaceSet(bag.getBag("places"));

		this.tracks = new TrackList(bag.getBag("tracks"));
		// Unlike labels in MapTile, these three sub-bags get no null check before they are
		// constructed.
		this.landscape = new CompactPolygons(bag.getBag("landscape"));
	}

	@Override public final PropertyBag toBag() {
		PropertyBag bag = super.toBag();
		bag.putBag("places", places);
		bag.putBag("tracks", tracks);
		bag.putBag("landscape", landscape);

		return bag;
	}

	@Override public final String toString() {
		return "{" +
				"identifier=" + tileId +
				", adminAreas=" + adminAreas +
				", places=" + places +
				", roads=" + roads +
				", tracks=" + tracks +
				", landscape=" + landscape +
				", labels=" + labels +
				", validUntil=" + validUntil +
				'}';
	}
}
