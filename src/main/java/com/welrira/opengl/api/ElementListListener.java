/*
 * Single-method callback that receives a list of HazeEntry items.
 */
package com.welrira.opengl.api;

import java.util.List;

public interface ElementListListener {
    void accept(List<HazeEntry> source);
}
