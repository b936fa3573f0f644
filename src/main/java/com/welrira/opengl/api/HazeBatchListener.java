/*
 * Single-method callback that receives a list of HazeRenderer objects.
 */
package com.welrira.opengl.api;

import java.util.List;

public interface HazeBatchListener {
    void accept(List<HazeRenderer> target);
}
