/*
 * Pairs a favorite location with an ADD or REMOVE type and writes both into one PropertyBag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Represents operations on favorite locations.
 */
public final class FavoriteLocationOperation implements PropertyBagProvider {
	
	public enum FavoriteLocationOperationType {
		ADD, REMOVE
	}
	
	public final FavoriteLocation location;
	public final FavoriteLocationOperationType type;

	public FavoriteLocationOperation(final FavoriteLocation location, final FavoriteLocationOperationType type) {
		this.location = location;
		this.type = type;
	}

	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		// The location goes in as a nested bag, and the type goes in by its enum name, so renaming
		// a constant changes the stored text.
		bag.putBag("location", this.location);
		bag.putObject("type", this.type.name());
		return bag;
	}
	
}
