/*
 * Render task that keeps a Waypoint and, when the renderer runs it, passes it to the one-argument
 * setDestination.
 */
package com.welrira.ui.glmap;

import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.opengl.MapRendererControls;

final class ApplyMarkerTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final Waypoint marker;

	ApplyMarkerTask(RendererCommandQueue queue, Waypoint marker) {
		this.queue = queue;
		this.marker = marker;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setDestination(marker);
	}

}
