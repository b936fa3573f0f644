/*
 * Filters a HazeEntry list against a RouteSection and a flag, with hooks for camera changes and
 * RouteBounds.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.Camera;
import com.welrira.services.navigation.RouteSection;

import java.util.List;

public interface RouteFilter {
    List<HazeEntry> filter(List<HazeEntry> target, RouteSection route, boolean displayRemaining);
    void onCameraChanged(Camera camera);
    void apply(RouteBounds bounds);
}
