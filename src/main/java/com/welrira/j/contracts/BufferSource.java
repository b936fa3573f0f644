package com.welrira.j.contracts;

import java.nio.Buffer;

/**
 * Vertex, normal and index data for drawing; check isEnabled() before use.
 */
public interface BufferSource {

    boolean isEnabled();

    Buffer getVertices();

    Buffer getNormals();

    int[] getIndices();

    int getIndexCount();

}
