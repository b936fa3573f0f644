/*
 * Dispatcher that runs each posted callback on the GL thread by queueing it on the holder's
 * current GLSurfaceView.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Dispatcher;
import com.welrira.j.contracts.SurfaceViewHolder;

public final class GlQueueRunner implements Dispatcher
{
	private final SurfaceViewHolder surfaceProvider;
	
	public GlQueueRunner(SurfaceViewHolder surface)
	{
		this.surfaceProvider = surface;
	}

	@Override
	public final void post(Runnable callback)
	{
		surfaceProvider.getSurfaceView().queueEvent(callback);
	}
}
