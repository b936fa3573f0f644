/*
 * SegmentBuffer uses it to build a LayerPointKey from a vertex's fields and its id.
 */
package com.welrira.datamodel.geometry;

import com.welrira.opengl.nodes.HashedKey;

/**
 * Turns a value and the index of its point into a vertex key.
 */
interface VertexKeyFactory<T extends HashedKey, A> {

    T create(A value, int id);

}
