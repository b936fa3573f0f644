/*
 * Render task that keeps a Waypoint and passes it to the renderer's setOrigin when the task is
 * applied.
 */
package com.welrira.ui.glmap;

import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.opengl.MapRendererControls;

final class RemoveMarkerTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final Waypoint marker;

	RemoveMarkerTask(RendererCommandQueue queue, Waypoint marker) {
		this.queue = queue;
		this.marker = marker;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setOrigin(marker);
	}

}
