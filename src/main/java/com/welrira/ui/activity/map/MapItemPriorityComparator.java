/*
 * Sorts drawable sources so that items holding a collection come first, then items with only a
 * record, then all others.
 */
package com.welrira.ui.activity.map;

import com.welrira.datamodel.geometry.LocatedItem;
import com.welrira.ui.graphics.DrawableSource;

import java.util.Comparator;

// Orders items with the highest priority first.
public final class MapItemPriorityComparator implements Comparator<DrawableSource> {

	@Override
	public final int compare(final DrawableSource obj1, final DrawableSource obj2) {
		// Subtracting in reverse gives descending order; an items source (10) against a record
		// source (5) yields 5 - 10 = -5, so the items source sorts first.
		return priority(obj2) - priority(obj1);
	}

	private static int priority(final DrawableSource drawableSource) {
		final LocatedItem source = drawableSource.getSource();
		// Items are checked before the record, so a source that has both scores 10.
		return source.getItems() != null ? 10 : (source.getRecord() != null ? 5 : 0);
	}
}
