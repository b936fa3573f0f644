/*
 * Read-only sequence of HashedKey values with a size and indexed get.
 */
package com.welrira.opengl.nodes;

public interface IndexedSequence<T extends HashedKey> {
    int size();
    T get(int index);
}
