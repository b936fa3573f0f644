/*
 * Receives uniform locations and uploads matrix and alpha values to them.
 */
package com.welrira.opengl;

public interface UniformSink {
    void apply(int mvpMatrixLocation, int alphaLocation);
}
