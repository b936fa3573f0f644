/*
 * Render task that keeps one FavoriteLocation and, when the renderer runs it, passes it to
 * setHighlightedPlace.
 */
package com.welrira.ui.glmap;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.opengl.MapRendererControls;

final class ApplyRouteItemTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final FavoriteLocation item;

	ApplyRouteItemTask(RendererCommandQueue queue, FavoriteLocation item) {
		this.queue = queue;
		this.item = item;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setHighlightedPlace(item);
	}

}
