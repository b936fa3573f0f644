/*
 * Render task that keeps a Waypoint and calls the renderer's two-argument setDestination with it;
 * the constructor fixes the flag argument at false.
 */
package com.welrira.ui.glmap;

import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.opengl.MapRendererControls;

final class SetMarkerFlagTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final Waypoint marker;
	final boolean flag;

	SetMarkerFlagTask(RendererCommandQueue queue, Waypoint marker) {
		this.queue = queue;
		this.flag = false;
		this.marker = marker;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setDestination(marker, flag);
	}

}
