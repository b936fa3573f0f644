/*
 * Wraps a linked GL shader program. The constructor compiles the vertex and fragment sources,
 * attaches and links them, and throws ProgramException with the GL info log on any failure. use()
 * makes the program current and sets the blending and culling state. The uniform lookups query
 * locations by name on the linked handle.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

public class Program {

	final int handle;

	Program(final String vertexShader, final String fragmentShader) {
		final int vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		final int fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		final int programHandle = GLES20.glCreateProgram();

		if (programHandle == 0) {
			throw new ProgramException("Error creating program");
		}

		GLES20.glAttachShader(programHandle, vertexShaderHandle);
		GlErrorChecker.checkGlError("glAttachShader");
		GLES20.glAttachShader(programHandle, fragmentShaderHandle);
		GlErrorChecker.checkGlError("glAttachShader");
		GLES20.glLinkProgram(programHandle);

		final int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

		// GL reports a successful link as GL_TRUE, which is 1. The log is read before the program
		// is deleted, since the handle is gone afterwards.
		if (linkStatus[0] != 1) {
			final String info = GLES20.glGetProgramInfoLog(programHandle);
			GLES20.glDeleteProgram(programHandle);
			throw new ProgramException("Could not link program: " + info);
		}
		this.handle = programHandle;
	}

	private static int compileShader(final int type, final String program) {
		// A null source fails before any GL shader object is created.
		if (program == null) {
			throw new NullPointerException();
		}
		final int shader = GLES20.glCreateShader(type);

		if (shader == 0) {
			throw new ProgramException("Error creating shader for type: " + type);
		}

		GLES20.glShaderSource(shader, program);
		GLES20.glCompileShader(shader);

		final int[] compileStatus = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

		if (compileStatus[0] == 0) {
			final String info = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new ProgramException(info);
		}

		return shader;
	}

	public final void use() {
		GLES20.glUseProgram(handle);
		GlErrorChecker.checkGlError("glUseProgram");
		GLES20.glEnable(GLES20.GL_BLEND);
		GlErrorChecker.checkGlError("glEnable (blend)");
		// Source color is not multiplied by its alpha here, so this blend expects
		// premultiplied-alpha colors.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GlErrorChecker.checkGlError("glBlendFunc");
	    // Counter-clockwise triangles are front faces and back faces are dropped, so triangles
	    // wound clockwise on screen are not drawn.
	    GLES20.glEnable(GLES20.GL_CULL_FACE);
	    GlErrorChecker.checkGlError("glEnable");
	    GLES20.glFrontFace(GLES20.GL_CCW);
	    GlErrorChecker.checkGlError("glFrontFace");
	    GLES20.glCullFace(GLES20.GL_BACK);
	    GlErrorChecker.checkGlError("glCullFace");
	}

	final int getUniformLocation(final String uniform) {
		// GL returns -1 when the linked program has no active uniform of that name; this method
		// passes it on.
		final int result = GLES20.glGetUniformLocation(handle, uniform);
		GlErrorChecker.checkGlError("glGetUniformLocation " + uniform);
		return result;
	}

	final int requireUniformLocation(final String uniform) {
		final int result = getUniformLocation(uniform);
		if (result == -1) {
			throw new RuntimeException("Could not get uniform location for " + uniform);
		}
		return result;
	}

	private static class ProgramException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public ProgramException(final String message) {
			super(message);
		}

	}

}
