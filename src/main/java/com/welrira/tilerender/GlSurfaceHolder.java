/*
 * Holder for one GLSurfaceView, read at call time by objects such as GlQueueRunner. It is null
 * until set.
 */
package com.welrira.tilerender;

import android.opengl.GLSurfaceView;

import com.welrira.j.contracts.SurfaceViewHolder;

public final class GlSurfaceHolder implements SurfaceViewHolder
{
	private GLSurfaceView surfaceView;

	@Override
	public final void setSurfaceView(GLSurfaceView surface)
	{
		this.surfaceView = surface;
	}

	@Override
	public final GLSurfaceView getSurfaceView()
	{
		return this.surfaceView;
	}
}
