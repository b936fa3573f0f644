/*
 * Holds a theme's shared layer images and the four cursor icon sets that refer to them by index.
 * The constructor reads everything from one PropertyBag, and toBag writes the same keys back. The
 * caller picks a set with selectIcons.
 */
package com.welrira.model.icons;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.IntSortedSet;

public final class IconLibrary implements PropertyBag.PropertyBagProvider {

	/**
	 * Data of every image used by the icons, together with their anchor offsets.
	 */
	final Anchor[] images;

	private final ThemeIcons themeIcons;

	/**
	 * Icon identifiers.
	 */
	public final int[] identifiers;

	public final int[] mappings;

	/**
	 * Set built from the identifiers; not serialized.
	 */
	public final transient IntSortedSet lookup;

	public IconLibrary(PropertyBag bag) {
		this.images = IconLibrary.createImages(bag.getBags("raw.images"));
		this.themeIcons = new ThemeIcons(bag.getBag("icons"));
		this.identifiers = bag.getInts("identifiers");
		this.mappings = bag.getInts("mappings");

		// The lookup set is transient and toBag never writes it, so every construction rebuilds it
		// from the identifiers just read.
		this.lookup = new IntSortedSet(this.identifiers);
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putBags("raw.images", this.images);
		bag.putBag("icons", this.themeIcons);
		bag.putObject("identifiers", this.identifiers);
		bag.putObject("mappings", this.mappings);
		return bag;
	}

	private static Anchor[] createImages(PropertyBag[] images) {
		Anchor[] result = new Anchor[images.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new Anchor(images[i]);
		}
		return result;
	}

	/**
	 * Picks one of four sets; for example day=false, twoD=true gives the night 2D icons.
	 */
	public final CursorIcons selectIcons(boolean day, boolean twoD) {
		return day ?
				(twoD ? themeIcons.day2d : themeIcons.day3d) :
					(twoD ? themeIcons.night2d : themeIcons.night3d);
	}
}
