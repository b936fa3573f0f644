package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;

/**
 * Passes night mode on to the renderer, which otherwise draws in daytime colours.
 */
final class SetSuspendedTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final boolean suspended;

	SetSuspendedTask(RendererCommandQueue queue, boolean suspended) {
		this.queue = queue;
		this.suspended = suspended;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setDaytime(!suspended);
	}

}
