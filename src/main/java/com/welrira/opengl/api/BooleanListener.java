/*
 * Single callback taking one boolean flag through setEnabled.
 */
package com.welrira.opengl.api;

public interface BooleanListener {
    void setEnabled(boolean enabled);
}
