/*
 * Wraps a texture as a set of icon frames, where every lookup gives one shared empty frame and the
 * icon size is the tile height given at construction.
 */
package com.welrira.opengl;

/**
 * A texture of icon frames laid out in tiles of one height. The base set has no frames of its
 * own: every id gets an empty frame, which draws nothing.
 */
class IconStyle extends TextureBinder {

	private static final IconFrame EMPTY_FRAME = new IconFrame(0f, 0f, 1f, 1f, 0f, 0f, 0, 0);

	private final int height;

	IconStyle(int[] textureIds, int width, int height) {
		super(textureIds, width, height);
		this.height = height;
	}

	/**
	 * A set without frames over the default texture, for icon kinds that have no icons.
	 */
	static IconStyle createEmpty() {
		// Texture id 0 at one by one pixel, so the tile height, and with it the icon size, is 1.
		return new IconStyle(new int[] { 0 }, 1, 1);
	}

	IconFrame getFrame(int id) {
		return EMPTY_FRAME;
	}

	int getTileHeight() {
		return height;
	}

	/**
	 * Size of an icon in pixels: the height of the tiles.
	 */
	final int getIconSize() {
		return getTileHeight();
	}
}
