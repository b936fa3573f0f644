/*
 * Render task with no data of its own that calls reset on the renderer when applied.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;

final class ResetViewTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;

	ResetViewTask(RendererCommandQueue queue) {
		this.queue = queue;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.reset();
	}

}
