/*
 * Wraps a fixed array of LocationInfo, decoding one location per nested bag under the locations
 * key and writing them back through the inherited writeItems helper.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class LocationList extends FixedArrayCollection<LocationInfo> {
	
	public LocationList(LocationInfo[] items) {
		super(items);
	}
	
	public LocationList(PropertyBag bag) {
		this(parseLocations(bag.getBags("locations")));
	}
	
	private static LocationInfo[] parseLocations(final PropertyBag[] bags) {
		LocationInfo[] locations = new LocationInfo[bags.length];
		for (int i = 0; i < bags.length; i++) {
			locations[i] = new LocationInfo(bags[i]);
		}
		return locations;
	}

	@Override
	public final PropertyBag toBag() {
		return writeItems(new PropertyBag(), "locations");
	}
	
	/**
	 * An empty list gives null instead of throwing.
	 */
	public final LocationInfo getLast() {
		return items.length > 0 ? items[items.length - 1] : null;
	}
	
	/**
	 * Compares the locations element by element.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		} else if (!(o instanceof LocationList)) {
			return false;
		}
		LocationList list = (LocationList) o;
		// Two lists are equal when their sizes match and each pair at the same position is equal,
		// so order matters.
		final int size = this.size();
		if (size != list.size()) return false;
		for (int i = 0; i < size; i++) {
			if (!items[i].equals(list.items[i])) {
				return false;
			}
		}
		return true;
	}
}
