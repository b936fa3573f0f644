package com.welrira.j.contracts;

import android.opengl.GLSurfaceView;

/**
 * Get and set access to a GL surface view.
 */
public interface SurfaceViewHolder {
    GLSurfaceView getSurfaceView();

    void setSurfaceView(GLSurfaceView value);
}
