/*
 * Render task that forwards a location, a float pair, a flag and an index to the renderer's
 * updatePosition, then feeds the float it returns back to the owning queue.
 */
package com.welrira.ui.glmap;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.MapRendererControls;

final class ApplyPositionTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final GeoLocation location;
	final int index;
	final float x;
	final float y;
	final boolean flag;

	/**
	 * The flag arrives before the index here, and updatePosition takes them in that same order.
	 */
	ApplyPositionTask(RendererCommandQueue queue, GeoLocation location, float x, float y, boolean flag, int index) {
		this.queue = queue;
		this.location = location;
		this.x = x;
		this.y = y;
		this.flag = flag;
		this.index = index;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		float tilt = target.updatePosition(location, x, y, flag, index);
		queue.applyTilt(tilt);
	}

}
