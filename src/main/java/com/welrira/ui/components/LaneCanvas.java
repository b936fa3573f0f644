package com.welrira.ui.components;

/**
 * Surface the lane line renderer draws on: it only fills rectangles.
 */
public interface LaneCanvas {

	/**
	 * Fills the rectangle with its top left corner at (x, y) and the given width and height.
	 */
	void drawRect(float x, float y, float w, float h);
}
