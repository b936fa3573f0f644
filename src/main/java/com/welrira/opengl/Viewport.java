package com.welrira.opengl;

import java.util.Arrays;

public final class Viewport {

	// Screen dimensions in pixels
	public final int viewWidth;
	public final int viewHeight;
	final float[] projection;
	final float[] modelView;

	boolean dirty;
	/**
	 * Creates a viewport.
	 *
	 * @param viewWidth Viewport width.
	 * @param viewHeight Viewport height.
	 */
	public Viewport(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		// The projection array holds 32 floats, room for two 4x4 matrices; the model-view holds
		// one.
		projection = new float[32];
		modelView = new float[16];
	}

	public Viewport(Viewport o) {
		this.viewWidth = o.viewWidth;
		this.viewHeight = o.viewHeight;
		// Matrix arrays are deep copied, so changing the copy does not affect the source viewport.
		this.projection = (o.projection == null) ? null : Arrays.copyOf(o.projection, o.projection.length);
		this.modelView = (o.modelView != null) ? Arrays.copyOf(o.modelView, o.modelView.length) : null;
	}

	public final float getAspectRatio() {
		// A height of zero gives infinity or NaN rather than an exception.
		return (float)viewWidth / viewHeight;
	}

	/**
	 * Converts viewport coordinates into normalized device coordinates.
	 *
	 * @param coordinate Input axis coordinate in a system [0, viewWidth] &times; [0, viewHeight].
	 * @return NDC X coordinate in the space [-1, 1].
	 * @see #toNdcY(float)
	 */
	public final float toNdcX(float coordinate) {
		// Example: with width 800, x = 0 gives -1, 400 gives 0 and 800 gives 1.
		return 2.0f * coordinate / viewWidth - 1.0f;
	}

	/**
	 * Converts viewport coordinates into normalized device coordinates.
	 *
	 * @param coordinate Input axis coordinate in a system [0, viewWidth] &times; [0, viewHeight].
	 * @return NDC Y coordinate in the space [-1, 1].
	 * @see #toNdcX(float)
	 */
	public final float toNdcY(float coordinate) {
		// Screen y grows downward and NDC y grows upward, so with height 600, y = 0 gives 1 and y
		// = 600 gives -1.
		return (2.0f * (viewHeight - coordinate)) / viewHeight - 1.0f;
	}

	public final float toScreenX(float coordinate) {
		return (coordinate + 1) * viewWidth / 2;
	}

	public final float toScreenY(float coordinate) {
		// Inverse of toNdcY: NDC 1 gives 0 and NDC -1 gives the full height.
		return viewHeight - (coordinate + 1) * viewHeight / 2;
	}

	/**
	 * Writes into the camera matrix the eye-space shift that shows the camera's centre at the
	 * given normalized offset from the middle of the view, for a camera at the given distance.
	 * Returns false when the view has no size, leaving the matrix unchanged.
	 */
	final boolean setTilt(float[] matrix, float offsetX, float offsetY, double distance) {
		if (viewWidth <= 0 || viewHeight <= 0) {
			return false;
		}
		// The frustum's near plane lies at 3 and spans 1 vertically, so at depth d one normalized
		// unit is d / 3 high and aspect ratio times that wide.
		matrix[3 * 4 + 0] = (float) (offsetX * getAspectRatio() * distance / 3);
		matrix[3 * 4 + 1] = (float) (offsetY * distance / 3);
		return true;
	}
}
