package com.welrira.opengl;

interface UniformSetter extends UniformSink {
  /**
   * Takes locations looked up by a shader program. CameraUniforms skips any location of -1.
   */
  void applyScale(int scaleLocation);
  void applyProgressAndAlpha(int progressLocation, int alphaLocation);
}
