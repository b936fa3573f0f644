/*
 * Two callbacks: one queues work, the other signals the surface is ready.
 */
package com.welrira.opengl;

/**
 * The host of a renderer: runs work on the GL thread and hears when the surface is ready.
 */
public interface RenderCallbacks {
	void post(Runnable runnable);

	void onSurfaceReady();
}
