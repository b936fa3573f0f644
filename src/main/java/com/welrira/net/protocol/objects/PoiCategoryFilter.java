/*
 * Pairs a category tree with an array of filter ids, both read from and written to a bag under
 * "categories" and "filter". EMPTY is one shared instance built from CategoryTree.EMPTY and a
 * zero-length id array.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.CategoryTree;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PoiCategoryFilter implements PropertyBagProvider {
	public static final PoiCategoryFilter EMPTY = new PoiCategoryFilter();

	public final CategoryTree categories;
	public final int[] filterIds;

	private PoiCategoryFilter() {
		this(CategoryTree.EMPTY, new int[0]);
	}

	private PoiCategoryFilter(CategoryTree categories, int[] filterIds) {
		this.categories = categories;
		this.filterIds = filterIds;
	}

	public PoiCategoryFilter(PropertyBag bag) {
		this.categories = new CategoryTree(bag.getBag("categories"));
		// The int array from getInts is kept as is; this constructor neither copies nor sorts it.
		this.filterIds = bag.getInts("filter");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag result = new PropertyBag();
		result.putBag("categories", categories);
		result.putObject("filter", filterIds);
		return result;
	}
}
