/*
 * Caches camera-derived factors in update. computeScale returns 1 minus a quarter of
 * distanceFactor, so it gives 1 until update runs.
 */
package com.welrira.opengl;

import com.welrira.MathUtils;

public final class CameraZoom {

	float scaleFactor;
	float distanceFactor;
	float zoomLevel;
	
	public final void update(Camera camera) {
		scaleFactor = 2.0F / camera.viewport.viewHeight;
	    distanceFactor = (float) Math.sqrt(MathUtils.smoothStep(camera.getHeight(), 2500.0, 5000.0));
	}
	
	final float computeScale() {
	    return 1.0f - distanceFactor / 4.0f;
	}
}
