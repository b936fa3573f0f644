/*
 * Render task that keeps a raw List together with one FavoriteLocation and passes both, list
 * first, to the renderer's setWaypoints when applied.
 */
package com.welrira.ui.glmap;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.opengl.MapRendererControls;

import java.util.List;

final class ApplyRouteItemsTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final List items;
	final FavoriteLocation item;

	ApplyRouteItemsTask(RendererCommandQueue queue, List items, FavoriteLocation item) {
		this.queue = queue;
		this.items = items;
		this.item = item;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setWaypoints(items, item);
	}

}
