/*
 * Read-only view of one HazeEntry with a float scale, a Point offset and a Rect per EHazeVariant.
 */
package com.welrira.opengl.api;

import android.graphics.Point;
import android.graphics.Rect;

import com.welrira.opengl.EHazeVariant;

import java.util.Map;

public interface HazeMetrics {
    float getScale();
    Point getOffset();
    Map<EHazeVariant, Rect> getBounds();

    HazeEntry getEntry();
}
