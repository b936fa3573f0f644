/*
 * Wraps a search result so it can appear in hint lists; both its name and toString come from the
 * item's location.
 */
package com.welrira.ui.utils.hints;

import com.carrotsearch.naviexpert.cityhints.HintPoint;
import com.carrotsearch.naviexpert.cityhints.IHint;
import com.welrira.ui.utils.PointListItem;

public final class ListItemHint implements IHint {
	final PointListItem item;

	public ListItemHint(PointListItem item) {
		this.item = item;
	}

	@Override
	public final String getName() {
		return item.location.getName();
	}

	@Override
	public final HintPoint getHintPoint() {
		// Builds a new HintPoint from the location and left icon on every call.
		return new HintPoint(item.location, item.leftIcon);
	}

	@Override
	public final String toString() {
		return getName();
	}
}
