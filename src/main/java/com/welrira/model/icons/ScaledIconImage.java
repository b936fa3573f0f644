/*
 * Wraps an existing icon, sharing its layers, and reports its size scaled and rounded.
 */
package com.welrira.model.icons;

public final class ScaledIconImage extends IconImage {

	private final float scale;

	private final boolean centered;

	public ScaledIconImage(IconImage icon, float scale) {
		super(icon);
		this.scale = scale;
		this.centered = true;
	}

	@Override
	public final int getHeight() {
		return Math.round(this.scale * super.getHeight());
	}

	@Override
	public final int getWidth() {
		return Math.round(this.scale * super.getWidth());
	}

	@Override
	public final int getHotPointX() {
		// The centred hot point is half the scaled size, using integer division: a width of 10 at
		// scale 1.5 gives 15, then 7.
		return this.centered ? Math.round(this.getWidth() / 2) :
			Math.round(this.scale * super.getHotPointX());
	}

	@Override
	public final int getHotPointY() {
		return this.centered ? Math.round(this.getHeight() / 2) :
			Math.round(this.scale * super.getHotPointY());
	}
}
