/*
 * Places labels for a texture size and camera location, appending drawable sources to output.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.ui.graphics.DrawableSource;

import java.util.List;

public interface LabelPlacer {
    void placeLabels(float textureWidth, float textureHeight, GeoLocation camera, List<DrawableSource> output);
}
