/*
 * Turns a list of HazeEntry items into HazeRenderer objects, and takes a FontAtlas and a
 * StyleProvider through separate calls.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.FontAtlas;
import com.welrira.opengl.StyleProvider;

import java.util.List;

public interface HazeLayerProvider {
    List<HazeRenderer> createHazes(List<HazeEntry> source);
    void attach(FontAtlas fontAtlas);
    void update(StyleProvider style);
}
