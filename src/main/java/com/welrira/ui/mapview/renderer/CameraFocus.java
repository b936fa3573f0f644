/*
 * Three camera anchor positions: centered, and two bottom placements.
 */
package com.welrira.ui.mapview.renderer;

public enum CameraFocus {
	CENTER,
	
	BOTTOM_UPPER,
	
	BOTTOM_LOWER,	
}
