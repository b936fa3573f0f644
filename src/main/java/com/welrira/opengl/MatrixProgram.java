/*
 * Wraps a shader program whose transform needs a 4x4 matrix and two 2-component uniforms, and
 * pairs it with per-object uniform state. That state is filled on the CPU side and pushed to the
 * GPU when applied. Callers set the offset and scale, call updateMvp with the camera, and then
 * pass the state to apply on the program that created it.
 */
package com.welrira.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * A shader program with a transform matrix and offset and scale uniforms.
 *
 */
abstract class MatrixProgram extends Program {

	// Locations of the MVP matrix, offset and scale uniforms
	final int transformLocation;
	final int originLocation;
	final int sizeLocation;

	MatrixProgram(String vertex, String fragment, String matrixName, String originName, String scaleName) {
		super(vertex, fragment);
		transformLocation = requireUniformLocation(matrixName);
		originLocation = requireUniformLocation(originName);
		sizeLocation = requireUniformLocation(scaleName);
	}

	final void apply(MatrixUniforms state) {
			use();
			// The state can only be uploaded through the program whose uniform locations it uses,
			// so state from any other program is rejected. This program has already been bound
			// when the rejection happens.
			if (state.owner != this) {
				throw new IllegalArgumentException();
			}
			state.upload();
	}

	class MatrixUniforms {

		// Program these uniforms belong to
		private final MatrixProgram owner = MatrixProgram.this;
		private final float[] modelMatrix = new float[16];
		private final float[] mvpMatrix = new float[16];
		private float offsetX;
		private float offsetY;
		private float scaleX;
		private float scaleY;

		MatrixUniforms() {
			Matrix.setIdentityM(modelMatrix, 0);
		}

		/**
		 * The model matrix is set to identity and never changed afterwards, so the result equals
		 * the camera's model-view. Until this is called, the uploaded matrix is all zeros.
		 */
		final void updateMvp(Camera camera) {
			Matrix.multiplyMM(mvpMatrix, 0, camera.viewport.modelView, 0, modelMatrix, 0);
		}

		final void setOffset(float x, float y) {
			this.offsetX = x;
			this.offsetY = y;
		}

		final void setScale(float x, float y) {
			this.scaleX = x;
			this.scaleY = y;
		}

		void upload() {
			GLES20.glUniformMatrix4fv(transformLocation, 1, false, mvpMatrix, 0);
			GlErrorChecker.checkGlError("glUniformMatrix4fv");
			GLES20.glUniform2f(originLocation, offsetX, offsetY);
			GlErrorChecker.checkGlError("glUniform2f");
			GLES20.glUniform2f(sizeLocation, scaleX, scaleY);
			GlErrorChecker.checkGlError("glUniform2f");
		}
	}
}
