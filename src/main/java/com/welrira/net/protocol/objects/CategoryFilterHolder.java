/*
 * Wraps a stored bag in a HashedObject whose parsed content is a PoiCategoryFilter. Instances are
 * made only through fromStorage, which gives null for a null holder.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class CategoryFilterHolder extends HashedObject {
	/**
	 * Turns the bag into its content object, which is always a PoiCategoryFilter.
	 */
	@Override
	protected final PropertyBagProvider parseObject(PropertyBag bag) {
		return new PoiCategoryFilter(bag);
	}

	private CategoryFilterHolder(PropertyBag bag) {
		super(bag);
	}

	public static CategoryFilterHolder fromStorage(BagHolder holder) {
		return holder != null ? new CategoryFilterHolder(holder.getBag()) : null;
	}
}
