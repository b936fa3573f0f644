/*
 * Fixed-size collection of ColorLevel entries built one per sub-bag, in order, from the "levels"
 * key of a holder's bag, and written back under the same key through the inherited writeItems.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class ColorLevelList extends FixedArrayCollection<ColorLevel> {
	public static final ColorLevelList EMPTY = new ColorLevelList();

	/**
	 * A null holder gives null, not EMPTY, so callers must check the result.
	 */
	public static ColorLevelList fromHolder(BagHolder holder) {
		return holder != null
				? new ColorLevelList(holder.getBag())
				: null;
	}

	private ColorLevelList(PropertyBag bag) {
		this(parseLevels(bag.getBags("levels")));
	}

	private ColorLevelList() {
		this(new ColorLevel[0]);
	}

	private ColorLevelList(ColorLevel[] items) {
		super(items);
	}

	/**
	 * Keeps the sub-bag order, so item i always comes from bags[i].
	 */
	private static ColorLevel[] parseLevels(PropertyBag[] bags) {
		ColorLevel[] items = new ColorLevel[bags.length];
		for (int i = 0; i < items.length; ++i) {
			items[i] = new ColorLevel(bags[i]);
		}
		return items;
	}

	@Override public final PropertyBag toBag() {
		return writeItems(new PropertyBag(), "levels");
	}
}
