package com.welrira.j.contracts;

import com.welrira.opengl.FontAtlas;

/**
 * Holds two font atlases, front and back, after init() has run.
 */
public interface ShaderHolder {

    void init();

    FontAtlas getFront();

    FontAtlas getBack();

}
