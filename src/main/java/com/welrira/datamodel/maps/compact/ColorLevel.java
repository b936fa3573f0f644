/*
 * Holds one color entry read from a PropertyBag: an identifier, a day color, a night color and a
 * float lower and upper bound. The constructor and toBag use the same five keys, so a bag written
 * by toBag can be read back into an equal set of fields. The ColorPair methods expose the day
 * color as primary and the night color as secondary.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ColorLevel implements ColorPair, PropertyBagProvider {
	public final int identifier;
	public final int dayColor;
	public final int nightColor;
	public final float lowerBound;
	public final float upperBound;

	public ColorLevel(PropertyBag bag) {
		this.identifier = bag.getInt("identifier");
		this.dayColor = bag.getInt("day.color");
		this.nightColor = bag.getInt("night.color");
		this.lowerBound = bag.getFloat("lower.bound");
		this.upperBound = bag.getFloat("upper.bound");
	}

	@Override public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putInt("identifier", identifier);
		bag.putInt("day.color", dayColor);
		bag.putInt("night.color", nightColor);
		bag.putFloat("lower.bound", lowerBound);
		bag.putFloat("upper.bound", upperBound);

		return bag;
	}

	@Override public final int primaryColor() {
		return dayColor;
	}

	@Override public final int secondaryColor() {
		return nightColor;
	}

	/**
	 * Colors print zero-padded to at least six hex digits, and the bounds print in the form
	 * <lower,upper).
	 */
	@Override public final String toString() {
		return String.format("%s[id=%d, cv=#%06X|#%06X, b=<%f,%f)]", getClass().getSimpleName(),
				identifier,
				dayColor, nightColor,
				lowerBound, upperBound);
	}
}
