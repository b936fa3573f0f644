package com.welrira.ui.glmap;

import com.welrira.opengl.MapRenderer2;

import java.util.List;

/**
 * Passes a raw list of route items to the renderer.
 */
final class ApplyRouteListTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final List items;

	ApplyRouteListTask(RendererCommandQueue queue, List items) {
		this.queue = queue;
		this.items = items;
	}

	@Override
	final void applyTo(MapRenderer2 target) {
		target.setPlaces(items);
	}

}
