/*
 * Single-method callback that receives a RenderContext.
 */
package com.welrira.opengl.api;

import com.welrira.opengl.RenderContext;

public interface ContextListener {
    void accept(RenderContext source);
}
