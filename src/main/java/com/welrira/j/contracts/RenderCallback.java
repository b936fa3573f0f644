package com.welrira.j.contracts;

import com.welrira.opengl.RouteRenderData;
import com.welrira.opengl.TileBuffer;

/**
 * Draws one tile buffer together with its route data.
 */
public interface RenderCallback {
    void draw(TileBuffer tile, RouteRenderData extra);
}
