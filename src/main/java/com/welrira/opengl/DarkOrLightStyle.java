/*
 * Builds a fixed mesh of two quads that meet on the line y = 0 between x = -0.5 and 0.5. The upper
 * quad runs from the first colour at y = 0 to transparent at y = 0.5, and the lower one runs from
 * the second colour to transparent at y = -0.5. createLight pairs white with a light grey and
 * createDark pairs black with a dark grey, and each vertex pairs a point from the inherited point
 * store with a colour.
 */
package com.welrira.opengl;

import android.graphics.Color;

import com.welrira.datamodel.geometry.PointStore;
import com.welrira.opengl.nodes.PairKey;

/**
 * Two quads fading from their colour along the horizontal axis to transparent at the top and bottom edges.
 */
final class DarkOrLightStyle extends MeshBuilder<PairKey> {
    /**
     * Two quads in one range: 8 vertices and 12 indices.
     */
    private final static VertexSource style = new VertexSource() {
        @Override
        public int getIndexCount() {
            // Two quads of two triangles each, with three indices per triangle: 2 × 2 × 3 = 12.
            return 12;
        }

        @Override
        public int getVertexCount() {
            // Four corners per quad, with no vertex shared between the two quads.
            return 8;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }
    };

    static DarkOrLightStyle createLight() {
        return new DarkOrLightStyle(Color.WHITE, 0xffc0c0c0);
    }

    static DarkOrLightStyle createDark() {
        return new DarkOrLightStyle(Color.BLACK, 0xff404040);
    }

    private DarkOrLightStyle(int centerColor, int outerColor) {
        super(style);

        PointStore points = this.format;
        BufferFactory<PairKey> vertices = this.vertices;

        vertices.begin();

        vertices.addQuad(
                vertices.addVertex(new PairKey(points.addPointXY(-0.5f, 0.0f), centerColor)),
                vertices.addVertex(new PairKey(points.addPointXY(0.5f, 0.0f), centerColor)),
                vertices.addVertex(new PairKey(points.addPointXY(0.5f, 0.5f), Color.TRANSPARENT)),
                vertices.addVertex(new PairKey(points.addPointXY(-0.5f, 0.5f), Color.TRANSPARENT))
        );

        // The y = 0 corners are added again as new vertices because here they carry the outer
        // colour; the corners run counter-clockwise, as in the upper quad.
        vertices.addQuad(
                vertices.addVertex(new PairKey(points.addPointXY(0.5f, 0.0f), outerColor)),
                vertices.addVertex(new PairKey(points.addPointXY(-0.5f, 0.0f), outerColor)),
                vertices.addVertex(new PairKey(points.addPointXY(-0.5f, -0.5f), Color.TRANSPARENT)),
                vertices.addVertex(new PairKey(points.addPointXY(0.5f, -0.5f), Color.TRANSPARENT))
        );

        vertices.end();
    }

    @Override
    final VertexBufferFiller<PairKey> createVertexFormat() {
        return PositionColorFormat.getInstance();
    }

}
