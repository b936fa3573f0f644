/*
 * Render task that keeps an android Rect and, when applied, hands it to the renderer's
 * setIndicatorArea.
 */
package com.welrira.ui.glmap;

import android.graphics.Rect;

import com.welrira.opengl.MapRendererControls;

final class ApplyRectTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final Rect rect;

	ApplyRectTask(RendererCommandQueue queue, Rect rect) {
		this.queue = queue;
		this.rect = rect;
	}

	@Override
	final void applyTo(MapRendererControls target) {
		target.setIndicatorArea(rect);
	}

}
