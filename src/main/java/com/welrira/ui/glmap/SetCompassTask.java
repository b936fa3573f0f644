package com.welrira.ui.glmap;

import com.welrira.opengl.MapRenderer2;

/**
 * Shows or hides the traffic layer on the renderer: the viewport's setCompass carries the map's
 * traffic switch.
 */
final class SetCompassTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final boolean enabled;

	SetCompassTask(RendererCommandQueue queue, boolean enabled) {
		this.queue = queue;
		this.enabled = enabled;
	}

	@Override
	final void applyTo(MapRenderer2 target) {
		target.setTrafficEnabled(enabled);
	}

}
