/*
 * Render task that keeps a raw List and hands it to the renderer's setPlaces when the task runs.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;

import java.util.List;

final class ApplyRouteListTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final List items;

	ApplyRouteListTask(RendererCommandQueue queue, List items) {
		this.queue = queue;
		this.items = items;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setPlaces(items);
	}

}
