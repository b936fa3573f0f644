package com.welrira.ui.activity.menus.adapters;

import com.welrira.ui.DrawableFactory;
import com.welrira.ui.utils.IPointListItem;

/**
 * Binds a point list item of a given type, using a
 * {@link DrawableFactory} for its icons.
 */
public interface PointListItemHandler {
	/**
	 * Each handler reports the item type it binds.
	 */
	IPointListItem.IPointListItemType getItemType();
	void bind(IPointListItem item, DrawableFactory factory);
}
