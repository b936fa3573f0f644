/*
 * Render task that stores one float and passes it to the renderer's setRouteScale when applied.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;

final class ApplyScaleTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final float scale;

	ApplyScaleTask(RendererCommandQueue queue, float scale) {
		this.queue = queue;
		this.scale = scale;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setRouteScale(scale);
	}

}
