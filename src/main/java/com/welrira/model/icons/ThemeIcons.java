/*
 * Groups four cursor icon sets, one per combination of day or night and 2D or 3D, and stores each
 * under its own PropertyBag key; IconLibrary.selectIcons chooses among them.
 */
package com.welrira.model.icons;

import com.welrira.model.storage.PropertyBag;

public final class ThemeIcons implements PropertyBag.PropertyBagProvider {

	final CursorIcons day2d;

	final CursorIcons day3d;

	final CursorIcons night2d;

	final CursorIcons night3d;

	public ThemeIcons(PropertyBag bag) {
		this.day2d = new CursorIcons(bag.getBag("day.2d"));
		this.day3d = new CursorIcons(bag.getBag("day.3d"));
		this.night2d = new CursorIcons(bag.getBag("night.2d"));
		this.night3d = new CursorIcons(bag.getBag("night.3d"));
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putBag("day.2d", this.day2d);
		bag.putBag("day.3d", this.day3d);
		bag.putBag("night.2d", this.night2d);
		bag.putBag("night.3d", this.night3d);
		return bag;
	}
}
