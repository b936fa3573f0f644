/*
 * Render task that stores one float and, when the renderer runs it, passes that value to
 * setAccuracy.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;

final class ApplyTiltTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final float tilt;

	ApplyTiltTask(RendererCommandQueue queue, float tilt) {
		this.queue = queue;
		this.tilt = tilt;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setAccuracy(tilt);
	}

}
