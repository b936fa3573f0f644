package com.welrira.opengl;

import com.welrira.opengl.nodes.LayerPointKey;

/** Mesh builder whose vertices carry a position, texture coordinates and a color. */
class ColoredMesh extends MeshBuilder<LayerPointKey> {
    /**
     * The vertex counts come from the source, which sizes the buffers.
     */
    ColoredMesh(VertexSource source) {
        super(source);
    }

    @Override
    final VertexBufferFiller<LayerPointKey> createVertexFormat() {
        return PositionTexcoordColorFormat.getInstance();
    }
}
