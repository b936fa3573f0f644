/*
 * Base for mesh descriptors keyed by a HashedKey type, giving subclasses in this package one
 * shared VertexFactory.
 */
package com.welrira.datamodel.geometry;

import com.welrira.opengl.nodes.HashedKey;
import com.welrira.opengl.nodes.NodeDescriptor;

/**
 * A mesh description whose vertices come from the given factory.
 */
abstract class AbstractMeshCache<T extends HashedKey> implements NodeDescriptor<T> {

    final VertexFactory factory;

    AbstractMeshCache(VertexFactory factory) {
        this.factory = factory;
    }

}
