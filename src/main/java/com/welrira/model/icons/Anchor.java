package com.welrira.model.icons;

import com.welrira.model.storage.PropertyBag;

/**
 * Image layer of an icon with its anchor offset; serializes through a PropertyBag using the keys
 * raw.data, anchor.x and anchor.y.
 */
public final class Anchor implements PropertyBag.PropertyBagProvider {

	/**
	 * Raw icon data.
	 */
	public final byte[] rawData;

	/**
	 * X coordinate of the icon anchor point.
	 */
	final int anchorX;

	/**
	 * Y coordinate of the icon anchor point.
	 */
	final int anchorY;

	public Anchor(PropertyBag bag) {
		this.rawData = bag.getBytes("raw.data");
		this.anchorX = bag.getInt("anchor.x");
		this.anchorY = bag.getInt("anchor.y");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("raw.data", this.rawData);
		bag.putInt("anchor.x", this.anchorX);
		bag.putInt("anchor.y", this.anchorY);
		return bag;
	}
}
