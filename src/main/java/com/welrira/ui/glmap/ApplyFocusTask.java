package com.welrira.ui.glmap;

import com.welrira.opengl.MapRenderer2;
import com.welrira.ui.mapview.renderer.CameraFocus;

/**
 * Sets the camera focus on the renderer when the task runs.
 */
final class ApplyFocusTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final CameraFocus focus;

	ApplyFocusTask(RendererCommandQueue queue, CameraFocus focus) {
		this.queue = queue;
		this.focus = focus;
	}

	@Override
	final void applyTo(MapRenderer2 target) {
		target.setCameraFocus(focus);
	}

}
