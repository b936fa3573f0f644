/*
 * Holds a QuadShape until build turns it into a mesh and drops the builder. drawTriangles then
 * draws that mesh as triangles, so build must come first.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

final class VertexBatch {
    final int vertexCount;
    private QuadShape builder;
    Mesh buffer;

    VertexBatch(int vertexCount, int indexCount) {
        this(indexCount, new QuadShape(vertexCount, indexCount));
    }

    VertexBatch(IconStyle style, IconFrame frame) {
        this(frame.heightPx, new QuadShape(style, frame, (byte) 0));
    }

    VertexBatch(IconStyle style, IconFrame frame, byte fi) {
        this(frame.heightPx, new QuadShape(style, frame, fi));
    }

    private VertexBatch(int vertexCount, QuadShape builder) {
        super();
        this.vertexCount = vertexCount;
        this.builder = builder;
    }

    final VertexBatch build() {
        this.buffer = this.builder.buildMesh();
        // The builder is released after use, so build runs once per batch; a second call would
        // dereference null.
        this.builder = null;
        return this;
    }

    final void drawTriangles() {
        this.buffer.draw(GLES20.GL_TRIANGLES);
    }
}
