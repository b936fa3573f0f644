/*
 * Render task that stores one boolean and passes it to the renderer's setPinchZoom when the task
 * is applied.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;

final class SetCenteredTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final boolean centered;

	SetCenteredTask(RendererCommandQueue queue, boolean centered) {
		this.queue = queue;
		this.centered = centered;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setPinchZoom(centered);
	}

}
