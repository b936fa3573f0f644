/*
 * Callback taking one element of type T during type-filtered iteration.
 */
package com.welrira.opengl;

public interface ElementVisitor<T extends BufferedShape> {
    void accept(T value);
}
