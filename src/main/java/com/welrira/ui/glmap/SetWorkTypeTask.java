/*
 * Render task that keeps a WorkIndicator.WorkType and, when the renderer runs it, passes that type
 * to setWorkType.
 */
package com.welrira.ui.glmap;

import com.welrira.opengl.MapRendererControls;
import com.welrira.services.WorkIndicator;

final class SetWorkTypeTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final WorkIndicator.WorkType type;

	SetWorkTypeTask(RendererCommandQueue queue, WorkIndicator.WorkType type) {
		this.queue = queue;
		this.type = type;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setWorkType(type);
	}

}
