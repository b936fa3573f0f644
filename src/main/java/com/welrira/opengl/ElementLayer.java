/*
 * Buffered layer fixed to the position-color vertex format, with a caller-supplied node
 * descriptor.
 */
package com.welrira.opengl;

import com.welrira.opengl.nodes.NodeDescriptor;
import com.welrira.opengl.nodes.PairKey;

public final class ElementLayer extends BufferedLayer {
    ElementLayer(NodeDescriptor<PairKey> descriptor) {
        super(PositionColorFormat.getInstance(), descriptor);
    }
}
