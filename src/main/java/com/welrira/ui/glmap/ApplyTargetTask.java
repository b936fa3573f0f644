/*
 * Render task that tries to project a GeoLocation through the renderer and reports the outcome
 * back to its queue, together with the listener it was built with.
 */
package com.welrira.ui.glmap;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.MapRendererControls;

final class ApplyTargetTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final MapViewport.MapViewportListener listener;
	final GeoLocation location;

	ApplyTargetTask(RendererCommandQueue queue, GeoLocation location, MapViewport.MapViewportListener listener) {
		this.queue = queue;
		this.location = location;
		this.listener = listener;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		// Uses the screen position when the location can be projected, else the location alone.
		if (target.project(queue.scratch, location)) {
			// project writes x into scratch[0] and y into scratch[1]; they are read at once
			// because every task of this queue shares that one buffer.
			queue.applyPosition(location, queue.scratch[0], queue.scratch[1], listener);
		} else {
			queue.applyTarget(location, listener);
		}
	}

}
