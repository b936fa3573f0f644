/*
 * Render task holding a float x, y pair and a LabelPlacer; when applied it passes all three, in
 * that order, to the renderer's pick call.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.LabelPlacer;
import com.welrira.opengl.MapRendererControls;

final class ApplyLabelPlacementTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final float x;
	final float y;
	final LabelPlacer placer;

	ApplyLabelPlacementTask(RendererCommandQueue queue, float x, float y, LabelPlacer placer) {
		this.queue = queue;
		this.x = x;
		this.y = y;
		this.placer = placer;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.pick(x, y, placer);
	}

}
