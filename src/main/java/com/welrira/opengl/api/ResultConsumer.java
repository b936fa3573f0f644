/*
 * Callback that is handed a RouteConsumer rather than a result value.
 */
package com.welrira.opengl.api;

public interface ResultConsumer {
    void accept(RouteConsumer consumer);
}
