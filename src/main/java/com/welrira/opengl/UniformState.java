/*
 * Holds one model-view-projection matrix and an alpha value, uploads them to given uniform
 * locations, and lets the camera rebuild the matrix for a tile's origin.
 */
package com.welrira.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

class UniformState implements UniformSink {
    final float[] matrix = new float[16];
    float alpha;

    @Override
    public final void apply(int mvpMatrixLocation, int alphaLocation) {
        // A location of -1 is skipped, which GL uses for uniforms a program lacks.
        if (alphaLocation != -1) {
            GLES20.glUniform1f(alphaLocation, alpha);
            GlErrorChecker.checkGlError("glUniform1f");
        }

        if (mvpMatrixLocation != -1) {
            GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, matrix, 0);
            GlErrorChecker.checkGlError("glUniformMatrix4fv");
        }
    }

    void updateCamera(double latitude, double longitude, Camera camera) {
        camera.fillModelMatrix(latitude, longitude, matrix);
    }

    /**
     * Writes matrix × xyzw into out; both arrays use four floats from index 0.
     */
    final void transform(float[] xyzw, float[] out) {
        Matrix.multiplyMV(out, 0, this.matrix, 0, xyzw, 0);
    }
}
