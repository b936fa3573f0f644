/*
 * Holds one limit sign read from a PropertyBag: an identifier, a float limit, an icon id and an
 * optional section flag. toBag writes the same keys the constructor reads, leaving out the flag
 * when it was absent.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class LimitSign implements PropertyBagProvider {
	public final int identifier;
	public final float limit;
	public final int iconId;

	/**
	 * Boxed, so a null read from the bag is kept apart from false.
	 */
	private final Boolean sectionControl;

	public LimitSign(PropertyBag bag) {
		this.identifier = bag.getInt("identifier");
		this.limit = bag.getFloat("limit");
		this.iconId = bag.getInt("icon.id");

		this.sectionControl = bag.getBoolean("section.ctl");
	}

	@Override public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putInt("identifier", identifier);
		bag.putFloat("limit", limit);
		bag.putInt("icon.id", iconId);
		// Skipping the key when null keeps a missing flag missing after a round trip.
		if (sectionControl != null) {
			bag.putBoolean("section.ctl", sectionControl.booleanValue());
		}

		return bag;
	}

	/**
	 * sectionControl is left out of this text.
	 */
	@Override public final String toString() {
		return "["
				+ "id=" + identifier
				+ ", l=" + limit
				+ ", i=" + iconId
				+ ']';
	}
}
