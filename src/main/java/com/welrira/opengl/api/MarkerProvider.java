/*
 * Gives a list of GlyphRun for a HazeEntry and accepts a FontAtlas.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.FontAtlas;
import com.welrira.opengl.GlyphRun;

import java.util.List;

public interface MarkerProvider {
    List<GlyphRun> getIcons(HazeEntry source);
    void attach(FontAtlas fontAtlas);
}
