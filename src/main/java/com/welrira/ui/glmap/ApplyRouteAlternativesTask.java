/*
 * Render task that defers setAlternatives: it holds the RouteAlternatives passed in and gives that
 * same reference to the renderer when the task is applied.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;
import com.welrira.services.navigation.RouteAlternatives;

final class ApplyRouteAlternativesTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final RouteAlternatives alternatives;

	ApplyRouteAlternativesTask(RendererCommandQueue queue, RouteAlternatives alternatives) {
		this.queue = queue;
		this.alternatives = alternatives;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setAlternatives(alternatives);
	}

}
