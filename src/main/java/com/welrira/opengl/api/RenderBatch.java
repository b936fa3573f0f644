/*
 * Boolean-toggled renderer that draws a list of HazeRenderer for one layer byte with a
 * MapRenderer, a Camera and a CameraZoom.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.Camera;
import com.welrira.opengl.CameraZoom;

import java.util.List;

public interface RenderBatch extends BooleanListener {
    void render(byte layer, List<HazeRenderer> glRects, MapRenderer renderer, Camera camera, CameraZoom cameraZoom);
}
