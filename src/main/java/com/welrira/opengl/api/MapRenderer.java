/*
 * Render target with reset, show, hide and use calls that takes west, east, south and north float
 * bounds, a Camera and a UniformSink style.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.Camera;
import com.welrira.opengl.UniformSink;

public interface MapRenderer {
    void reset();
    void setBounds(float west, float east, float south, float north);
    void setCamera(Camera camera);
    void setStyle(UniformSink styleProvider);
    void show();
    void hide();
    void use();
}
