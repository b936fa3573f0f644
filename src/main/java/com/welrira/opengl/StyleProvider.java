/*
 * Theme lookups: a colour by name with a fallback value, and a texture variant by name.
 */
package com.welrira.opengl;

/**
 * Theme interface.
 */
public interface StyleProvider {
    int getColor(int defaultValue, String name);

    Subtexture getVariant(String name);
}
