/*
 * Holds one cursor's icon images plus a selection image and a highlight image, read from and
 * written back to a PropertyBag under the keys icons, selection and highlight, so the bag from
 * toBag rebuilds the same structure.
 */
package com.welrira.model.icons;

import com.welrira.model.storage.PropertyBag;

/**
 * Icon images of a cursor, together with its selection and highlight images.
 */
public final class CursorIcons implements PropertyBag.PropertyBagProvider {

	public final IconImage[] icons;

	public final IconImage selection;

	public final IconImage highlight;

	public CursorIcons(PropertyBag bag) {
		icons = CursorIcons.createIcons(bag.getBags("icons"));
		selection = new IconImage(bag.getBag("selection"));
		highlight = new IconImage(bag.getBag("highlight"));
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putBags("icons", icons);
		bag.putBag("selection", selection);
		bag.putBag("highlight", highlight);
		return bag;
	}

	/**
	 * Builds one IconImage per bag in the same order; an empty bag array gives an empty result.
	 */
	private static IconImage[] createIcons(PropertyBag[] icons) {
		IconImage[] result = new IconImage[icons.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new IconImage(icons[i]);
		}
		return result;
	}
}
