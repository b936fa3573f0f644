/*
 * Callback receiving a map from HazeEntry to a map of EHazeVariant to VisibilityInfo.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.EHazeVariant;
import com.welrira.opengl.VisibilityInfo;

import java.util.Map;

public interface LabelMapListener {
    void accept(Map<HazeEntry, Map<EHazeVariant, VisibilityInfo>> source);
}
