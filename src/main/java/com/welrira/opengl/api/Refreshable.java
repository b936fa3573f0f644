/*
 * Single no-argument refresh call.
 */
package com.welrira.opengl.api;

public interface Refreshable {
    void refresh();
}
