/*
 * Builds a nested map, keyed by HazeEntry and then EHazeVariant with VisibilityInfo values, from
 * an entry list and a ResultConsumer, and is told of camera changes.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.Camera;
import com.welrira.opengl.EHazeVariant;
import com.welrira.opengl.VisibilityInfo;

import java.util.List;
import java.util.Map;

public interface LayerBuilder {
    Map<HazeEntry, Map<EHazeVariant, VisibilityInfo>> buildLayers(List<HazeEntry> target, ResultConsumer space);
    void onCameraChanged(Camera camera);
}
