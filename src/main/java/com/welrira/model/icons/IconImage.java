/*
 * Describes one icon as a list of layer indices with a size and a hot point, read from and written
 * to a PropertyBag under fixed keys; subclasses can override the getters to report derived values.
 */
package com.welrira.model.icons;

import com.welrira.model.storage.PropertyBag;

public class IconImage implements PropertyBag.PropertyBagProvider {

	/**
	 * Positions into IconLibrary.images; MapSpriteRenderer draws the layer at each position, in
	 * array order.
	 */
	final short[] indices;

	private final int width;

	private final int height;

	private final int hotPointX;

	private final int hotPointY;

	/**
	 * Copies field by field, so the indices array is shared with the source image rather than
	 * duplicated.
	 */
	public IconImage(IconImage image) {
		this.indices = image.indices;
		this.width = image.width;
		this.height = image.height;
		this.hotPointX = image.hotPointX;
		this.hotPointY = image.hotPointY;
	}

	public IconImage(PropertyBag bag) {
		this.indices = bag.getShorts("image.indices");
		this.width = bag.getInt("width");
		this.height = bag.getInt("height");
		this.hotPointX = bag.getInt("hot.point.x");
		this.hotPointY = bag.getInt("hot.point.y");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("image.indices", this.indices);
		bag.putInt("width", this.width);
		bag.putInt("height", this.height);
		bag.putInt("hot.point.x", this.hotPointX);
		bag.putInt("hot.point.y", this.hotPointY);
		return bag;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public int getHotPointX() {
		return this.hotPointX;
	}

	public int getHotPointY() {
		return this.hotPointY;
	}

}
