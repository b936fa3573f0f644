package com.welrira.opengl.api;

import com.welrira.opengl.SceneContext;

/**
 * Receives a scene context.
 */
public interface ContextListener {
    void accept(SceneContext source);
}
