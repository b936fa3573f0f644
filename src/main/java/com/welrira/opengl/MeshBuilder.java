/*
 * Base for meshes that collect positions in a PointStore and keyed vertices plus quad indices in a
 * BufferFactory sized by a VertexSource. Subclasses fill both between vertices.begin() and end().
 * buildMesh then hands them to IndexedVertexBuffer together with the subclass's vertex format.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.PointStore;
import com.welrira.opengl.nodes.HashedKey;

/**
 * Abstract independent module allowing to produce OpenGl drawable data.
 * 
 * @param <T> key class implementation for vertex buffer filler
 */
public abstract class MeshBuilder<T extends HashedKey> {
    /**
     * Sizes a single quad: 4 vertices, and 6 indices for its two triangles.
     */
    protected static final VertexSource defaultSource = new VertexSource() {
        public int getVertexCount() {
            return 4;
        }

        public int getIndexCount() {
            return 6;
        }

        @Override
        public final int getGroupCount() {
            return 1;
        }
    };
    final PointStore format;
    final BufferFactory<T> vertices;

    MeshBuilder(VertexSource source) {
        this.format = new PointStore();
        this.vertices = new BufferFactory<T>(source);
    }

    final Mesh buildMesh() {
        return IndexedVertexBuffer.createWith(format, vertices, createVertexFormat());
    }

    abstract VertexBufferFiller<T> createVertexFormat();
}
