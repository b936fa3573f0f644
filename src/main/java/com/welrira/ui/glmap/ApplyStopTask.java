/*
 * Render task that keeps a RouteToken and, when the renderer runs it, passes that token to
 * selectRoute.
 */
package com.welrira.ui.glmap;

import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.opengl.MapRendererControls;

final class ApplyStopTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final RouteToken stop;

	ApplyStopTask(RendererCommandQueue queue, RouteToken stop) {
		this.queue = queue;
		this.stop = stop;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.selectRoute(stop);
	}

}
