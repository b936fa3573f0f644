/*
 * Filters a HazeEntry list with a flag, and takes reset, camera and RouteBounds calls.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.Camera;

import java.util.List;

public interface ViewRenderer {
    List<HazeEntry> filter(List<HazeEntry> target, boolean safeMode);
    void reset();
    void onCameraChanged(Camera camera);
    void apply(RouteBounds bounds);
}
