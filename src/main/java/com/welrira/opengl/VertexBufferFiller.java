package com.welrira.opengl;

import com.welrira.datamodel.geometry.Extent;
import com.welrira.opengl.nodes.HashedKey;

import java.nio.ByteBuffer;

/**
 * Represents a renderer than
 * assembles vertex data from given
 * per-item model(s).
 */
public abstract class VertexBufferFiller<T extends HashedKey> {

    private final VertexAttribute[] attributes;

    public VertexBufferFiller(VertexAttribute... descriptors) {
        attributes = descriptors;
    }

		/**
		 * Writes vertex data of the given item into the buffer.
		 */
    public abstract void writeVertex(ByteBuffer buffer, T item, Extent extent);

    /**
     * Creates an attribute binding of this layout for the given program.
     */
    public final VertexAttributeBinding createDrawable(Program program) {
        return new VertexAttributeBinding(attributes, stride(), program);
    }

    /**
     * The stride is the byte size of one vertex: a 2-float position and a 4-byte colour give 2*4 +
     * 4 = 12.
     */
    public final int stride() {
        int sum = 0;
        for (final VertexAttribute attribute : attributes) {
            sum += attribute.count * attribute.type.size;
        }
        return sum;
    }
}
