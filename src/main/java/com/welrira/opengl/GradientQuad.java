/*
 * Builds a single quad spanning x -0.5..0.5 and y 0..1, with the same color on all four vertices
 * and sized by defaultSource. u runs 0..1.5 across, and v runs 0..k with k = 1.5 / scale, so scale
 * 3 gives v up to 0.5. A scale of 0 makes k infinite.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.PointStore;
import com.welrira.opengl.nodes.LayerPointKey;

/** A unit-wide quad with a single vertex color. */
final class GradientQuad extends ColoredMesh {
    /** Creates a highlight quad. */
    static GradientQuad createHighlight(float scale) {
        return new GradientQuad(scale, 0xff0056ab);
    }

    static GradientQuad createShadow(float scale) {
        return new GradientQuad(scale, 0xff000000);
    }

    private GradientQuad(float scale, int color) {
        super(defaultSource);
        PointStore f = format;
        BufferFactory<LayerPointKey> vb = vertices;
        float k = 1.5f / scale;
        vb.begin();
        vb.addQuad(vb.addVertex(new LayerPointKey(f.addPointXY(-0.5f, 0f), 0f, 0, color)),
                vb.addVertex(new LayerPointKey(f.addPointXY(0.5f, 0f), 1.5f, 0, color)),
                vb.addVertex(new LayerPointKey(f.addPointXY(0.5f, 1f), 1.5f, k, color)),
                vb.addVertex(new LayerPointKey(f.addPointXY(-0.5f, 1f), 0f, k, color)));
        vb.end();
    }
}
