/*
 * Render task that defers a showLocation call: it keeps the GeoLocation and zoom level given at
 * construction and passes both to the renderer when applied.
 */
package com.welrira.ui.glmap;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.MapRendererControls;

final class ApplyLocationZoomTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final GeoLocation location;
	final float zoom;

	ApplyLocationZoomTask(RendererCommandQueue queue, GeoLocation location, float zoom) {
		this.queue = queue;
		this.location = location;
		this.zoom = zoom;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.showLocation(location, zoom);
	}

}
