/*
 * Callback that receives one RouteData value.
 */
package com.welrira.opengl.api;

public interface RouteConsumer {
    void accept(RouteData source);
}
