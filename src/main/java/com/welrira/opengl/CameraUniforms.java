/*
 * Computes camera-dependent shader uniforms and uploads them to GL. updateCamera must run first:
 * it derives scale and alphaScale from the camera height times its tilt scale. The apply methods
 * then send those values and the progress pair to the given uniform locations, checking for GL
 * errors after each upload.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

import com.welrira.MathUtils;

final class CameraUniforms extends UniformState implements UniformSetter {
  private float scale;
  private float alphaScale;
  short progressX;
  short progressY;

  @Override
  public final void applyScale(int location) {
    // A location of -1 marks a uniform the program lacks, so the upload is skipped.
    if (location != -1) {
      GLES20.glUniform1f(location, scale);
      GlErrorChecker.checkGlError("glUniform1f");
    }
  }

  @Override
  public final void applyProgressAndAlpha(int progressLocation, int alphaLocation) {
    if (progressLocation != -1) {
      GLES20.glUniform2f(progressLocation, progressX, progressY);
      GlErrorChecker.checkGlError("glUniform2f");
    }

    if (alphaLocation != -1) {
      GLES20.glUniform1f(alphaLocation, alphaScale);
      GlErrorChecker.checkGlError("glUniform1f");
    }
  }

  @Override
  final void updateCamera(double width, double height, Camera camera) {
    super.updateCamera(width, height, camera);

    final double heightPixels = camera.getHeight() * camera.tiltScale;

    // Scale grows with the square root of the tilted height, so a tilted height of 1000 gives
    // sqrt(1000 / 250) = 2.
    double scale = Math.sqrt(heightPixels / 250.0);
    this.scale = (float) scale;

    this.alphaScale = (float) ((MathUtils.smoothStep(heightPixels, 5000.0, 100000.0) * 3.0 + 1.0) * scale);
  }
}
