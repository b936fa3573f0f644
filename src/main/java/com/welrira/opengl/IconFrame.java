/*
 * Extends a subtexture with an anchor point and a pixel size, and stores it in a PropertyBag with
 * the parent's state nested under "super".
 */
package com.welrira.opengl;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

/** 
 * Represents a single texture with metadata.
 */
final class IconFrame extends Subtexture {
	/** Anchor point within texture. */
	final float hotPointX;
	final float hotPointY;

	/** Size in pixels. */
	final int widthPx;
	final int heightPx;

	IconFrame(float u, float v, float widthUv, float heightUv, float hotPointX, float hotPointY, int widthPx, int heightPx) {
		super(u, v, widthUv, heightUv);
		this.hotPointX = hotPointX;
		this.hotPointY = hotPointY;
		this.widthPx = widthPx;
		this.heightPx = heightPx;
	}

	private IconFrame(final PropertyBag src) {
		super(src.getBag("super"));
		hotPointX = src.getFloat("hot.point.x");
		hotPointY = src.getFloat("hot.point.y");
		widthPx = src.getInt("width.px");
		heightPx = src.getInt("height.px");
	}

	/**
	 * Returns null for a null input. A null entry throws NullPointerException, so a returned array
	 * never contains nulls.
	 */
	static IconFrame[] parseAll(PropertyBag[] bags) {
		IconFrame[] array = null;

		if (bags != null) {
			array = new IconFrame[bags.length];
			for (int i = 0; i < array.length; ++i) {
				final BagHolder current = bags[i];
				final IconFrame element = (current != null) ? new IconFrame(current.getBag()) : null;
				array[i] = element;
				if (element == null)
					throw new NullPointerException();
			}
		}

		return array;
	}
	
	@Override
	public final PropertyBag toBag() {
		final PropertyBag dst = new PropertyBag();
		dst.putBag("super", super.toBag());
		dst.putFloat("hot.point.x", this.hotPointX);
		dst.putFloat("hot.point.y", this.hotPointY);
		dst.putInt("width.px", this.widthPx);
		dst.putInt("height.px", this.heightPx);
		return dst;
	}

}
