package com.welrira.j.platform.api;

/**
 * The few GL calls the renderer uses.
 */
public interface GlApi {

    void disableDepthTest();

    void bindBuffer(int type);

    void setClearColor();

    void clearBuffers();

}
