/*
 * Render task that stores one boolean and, when the renderer runs it, passes it unchanged to
 * setCompass.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;

final class SetCompassTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final boolean enabled;

	SetCompassTask(RendererCommandQueue queue, boolean enabled) {
		this.queue = queue;
		this.enabled = enabled;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setCompass(enabled);
	}

}
