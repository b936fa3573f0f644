/*
 * Road category holding an identifier, a day and night colour pair and an importance, and
 * convertible to and from a PropertyBag under the keys identifier, day.color, night.color and
 * importance. The bag constructor and toBag must use the same key strings, or a round trip loses
 * values. The no-argument constructor supplies a fallback category with identifier -1.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Category with day and night colours as the primary and secondary colours.
 */
public final class RoadCategory implements ColorPair, PropertyBagProvider { 
    public final int identifier;
    private final int dayColor;
    private final int nightColor;
    public final int importance;

    /**
     * Default category: id -1, grey day and darker grey night colours, importance 3.
     */
    public RoadCategory() {
        super();
        this.identifier = -1;
        this.dayColor = 0x808080;
        this.nightColor = 0x404040;
        this.importance = 3;
    }

	/**
	 * Package-private, so only code in this package rebuilds categories from stored bags.
	 */
	RoadCategory(PropertyBag bag) {
        this.identifier = bag.getInt("identifier");
        this.dayColor = bag.getInt("day.color");
        this.nightColor = bag.getInt("night.color");
        this.importance = bag.getInt("importance");
    }

    @Override
    public PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
        bag.putInt("identifier", this.identifier);
        bag.putInt("day.color", this.dayColor);
        bag.putInt("night.color", this.nightColor);
        bag.putInt("importance", this.importance);
		return bag;
	}

	@Override
	public int primaryColor() {
		return this.dayColor;
	}

	@Override
	public int secondaryColor() {
		return this.nightColor;
	}

	@Override
    public String toString() {
        // Colours print as six hex digits, so 0x808080 shows as #808080.
        return String.format("%s[id=%d, cv=#%06X|#%06X, i=%d]", getClass().getSimpleName(), identifier, dayColor, nightColor, importance);
    }

    /**
     * Returns a plain difference; negative means lower importance than the other category.
     */
    public int compareImportance(RoadCategory other) {
        // Example: importance 5 compared with the default 3 gives 2, and equal importance gives 0.
        return this.importance - other.importance;
    }
}
