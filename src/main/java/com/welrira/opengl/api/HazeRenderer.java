/*
 * Drawable with reset and a draw call taking a layer byte, MapRenderer, Camera, distance and flag.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.Camera;

public interface HazeRenderer {
    void reset();
    void draw(byte layer, MapRenderer renderer, Camera camera, float topDistance, boolean backtrack);
}
