/*
 * Picks the EGL configuration for the map surface through three attribute lists tried in order,
 * the first match winning. find runs eglChooseConfig twice, once to count the matches and once to
 * fetch them. It then prefers a match whose colour sizes are exactly 5, 6 and 5. chooseConfig
 * records in coverageMultisampling whether the coverage attempt was the one that succeeded, for
 * the renderer to read afterwards.
 */
package com.welrira.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an RGB 565 ES 2 configuration with a depth buffer, preferring 4x multisampling, then
 * NVIDIA coverage antialiasing, then none. With coverage antialiasing the renderer also clears the
 * coverage buffer.
 */
public final class EglConfig implements GLSurfaceView.EGLConfigChooser {

	/**
	 * These constants are the values the EGL and NVIDIA coverage extension definitions give; EGL10
	 * does not provide them.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
	private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

	/**
	 * Reset at the start of each chooseConfig, and true only when the second, coverage attempt
	 * found a configuration.
	 */
	public boolean coverageMultisampling;

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		coverageMultisampling = false;
		EGLConfig config = find(egl, display, new int[] {
				EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4, EGL10.EGL_NONE });
		if (config == null) {
			config = find(egl, display, new int[] {
					EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL_COVERAGE_BUFFERS_NV, 1, EGL_COVERAGE_SAMPLES_NV, 2, EGL10.EGL_NONE });
			// Only this attempt sets the flag, so a multisampled or plain configuration always
			// leaves it false.
			coverageMultisampling = config != null;
		}
		if (config == null) {
			config = find(egl, display, new int[] {
					EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE });
		}
		// Fails rather than return null, so the surface never starts without an ES 2
		// configuration.
		if (config == null) {
			throw new IllegalArgumentException("No EGL configuration for OpenGL ES 2");
		}
		return config;
	}

	/**
	 * The first configuration matching the attributes whose colour sizes are exactly 5, 6, 5,
	 * else the first one offered, else null.
	 */
	private static EGLConfig find(EGL10 egl, EGLDisplay display, int[] attributes) {
		final int[] count = new int[1];
		// The first call passes no array to learn only the number of matches; zero matches means
		// this attempt failed.
		if (!egl.eglChooseConfig(display, attributes, null, 0, count) || count[0] <= 0) {
			return null;
		}
		final EGLConfig[] configs = new EGLConfig[count[0]];
		if (!egl.eglChooseConfig(display, attributes, configs, configs.length, count)) {
			return null;
		}
		final int[] value = new int[1];
		// EGL treats colour sizes as minimums and may list deeper formats first. Scanning for
		// exact sizes keeps 565 when the display also offers 888.
		for (EGLConfig config : configs) {
			if (attribute(egl, display, config, EGL10.EGL_RED_SIZE, value) == 5
					&& attribute(egl, display, config, EGL10.EGL_GREEN_SIZE, value) == 6
					&& attribute(egl, display, config, EGL10.EGL_BLUE_SIZE, value) == 5) {
				return config;
			}
		}
		return configs[0];
	}

	private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		// -1 on failure never equals a wanted size, so a configuration whose attributes cannot be
		// read is passed over.
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : -1;
	}
}
