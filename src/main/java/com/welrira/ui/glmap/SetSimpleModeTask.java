/*
 * Render task that stores one boolean and hands it to the renderer's setSimpleMode when the task
 * runs.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;

final class SetSimpleModeTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final boolean enabled;

	SetSimpleModeTask(RendererCommandQueue queue, boolean enabled) {
		this.queue = queue;
		this.enabled = enabled;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setSimpleMode(enabled);
	}

}
