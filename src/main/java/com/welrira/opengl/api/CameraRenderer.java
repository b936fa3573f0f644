/*
 * Extends the boolean toggle with a HazeEntry list filter that takes a ResultConsumer, plus hooks
 * for Camera and RouteBounds.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.Camera;

import java.util.List;

public interface CameraRenderer extends BooleanListener {
    List<HazeEntry> filter(List<HazeEntry> target, ResultConsumer route);
    void onCameraChanged(Camera camera);
    void apply(RouteBounds bounds);
}
