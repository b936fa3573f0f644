/*
 * Indexed access to a counted set of child IndexedSequence values.
 */
package com.welrira.opengl.nodes;

public interface ChildProvider<T extends HashedKey> {
    int size();
    IndexedSequence<T> childAt(int index);
}
