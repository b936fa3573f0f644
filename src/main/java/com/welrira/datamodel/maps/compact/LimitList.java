/*
 * Fixed-size collection of LimitSign entries parsed one per sub-bag, in order, from the "limits"
 * key and written back under that key. EMPTY is a shared instance with no items.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class LimitList extends FixedArrayCollection<LimitSign> {
	public static final LimitList EMPTY = new LimitList();

	public LimitList(PropertyBag bag) {
		this(parseLimits(bag.getBags("limits")));
	}

	private LimitList() {
		this(new LimitSign[0]);
	}

	private LimitList(LimitSign[] limits) {
		super(limits);
	}

	private static LimitSign[] parseLimits(PropertyBag[] bags) {
		LimitSign[] limits = new LimitSign[bags.length];

		for (int i = 0; i < limits.length; ++i) {
			limits[i] = new LimitSign(bags[i]);
		}

		return limits;
	}

	@Override public final PropertyBag toBag() {
		return writeItems(new PropertyBag(), "limits");
	}
}
