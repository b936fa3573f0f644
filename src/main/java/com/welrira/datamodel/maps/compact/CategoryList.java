/*
 * Wraps a fixed array of RoadCategory entries that is read from and written to a PropertyBag under
 * the "categories" key. Each entry is built from its own nested bag, and absent entries stay null
 * in the array.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class CategoryList extends FixedArrayCollection<RoadCategory> {	
	/**
	 * Shared instance with zero categories, built from an empty array.
	 */
	public static final CategoryList EMPTY = new CategoryList();
	
	private CategoryList() {
		this(new RoadCategory[0]);
	}
	
	private CategoryList(RoadCategory[] categories) {
		super(categories);
	}

	private CategoryList(PropertyBag bag) {
		this(parseCategories(bag.getBags("categories")));
	}
	
	/**
	 * A null holder yields null rather than EMPTY, so callers must tell a missing list apart from
	 * an empty one.
	 */
	public static CategoryList fromStorage(BagHolder holder) {
		return holder != null ? new CategoryList(holder.getBag()) : null;
	}

	private static RoadCategory[] parseCategories(PropertyBag[] bags) {
		final RoadCategory[] result = new RoadCategory[bags.length];
		
		for (int i = 0; i < result.length; ++i) {
			final BagHolder holder = bags[i];
			// A null nested bag keeps a null slot, so the array length always matches the stored
			// bag count.
			result[i] = holder != null ? new RoadCategory(holder.getBag()) : null;
		}
		
		return result;
	}
	
	@Override
	public PropertyBag toBag() {
		return writeItems(new PropertyBag(), "categories");
	}	
}
