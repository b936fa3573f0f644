/*
 * Clears the frame on each update: it sets the clear color through the GL api first, then clears
 * the buffers.
 */
package com.welrira.tilerender;

import com.welrira.j.contracts.Lifecycle;
import com.welrira.j.platform.api.GlApi;

public final class LifecycleAdapter implements Lifecycle
{
	private final GlApi target;

	public LifecycleAdapter(GlApi target)
	{
		this.target = target;
	}

	@Override
	public final void update()
	{
		final GlApi target = this.target;
		target.setClearColor();
		target.clearBuffers();
	}
}
