/*
 * Returns a HazeEntry-to-Rect map for a list of entries and a Camera, and accepts a FontAtlas.
 */
package com.welrira.opengl.api;

import android.graphics.Rect;

import com.welrira.opengl.Camera;
import com.welrira.opengl.FontAtlas;

import java.util.HashMap;
import java.util.List;

public interface RectLayout {
    HashMap<HazeEntry, Rect> layout(List<HazeEntry> layerStack, Camera camera);
    void attach(FontAtlas fontAtlas);
}
