/*
 * Render task that carries a CameraFocus value and, when run against the renderer controls, hands
 * it to setCameraFocus unchanged.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;
import com.welrira.ui.mapview.renderer.CameraFocus;

final class ApplyFocusTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final CameraFocus focus;

	ApplyFocusTask(RendererCommandQueue queue, CameraFocus focus) {
		this.queue = queue;
		this.focus = focus;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setCameraFocus(focus);
	}

}
