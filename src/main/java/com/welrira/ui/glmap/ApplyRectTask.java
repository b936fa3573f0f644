package com.welrira.ui.glmap;

import android.graphics.Rect;

import com.welrira.opengl.MapRenderer2;

/**
 * Passes the view rectangle to the renderer by reference.
 */
final class ApplyRectTask extends RenderBridge.RenderTask {

	final RendererCommandQueue queue;
	final Rect rect;

	ApplyRectTask(RendererCommandQueue queue, Rect rect) {
		this.queue = queue;
		this.rect = rect;
	}

	@Override
	final void applyTo(MapRenderer2 target) {
		target.setIndicatorArea(rect);
	}

}
