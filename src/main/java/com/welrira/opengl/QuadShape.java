/*
 * Builds a mesh of one textured quad. The icon constructor sizes the quad relative to the atlas
 * tile height and places the frame's hot point at the origin. The (w, h) constructor makes a
 * rectangle one unit high, centered, with width w/h and texture coordinates from 0 to 1.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.PointStore;
import com.welrira.opengl.nodes.LayerPointKey;

final class QuadShape extends ColoredMesh {
    QuadShape(IconStyle icons, IconFrame quad)  {
        this(icons, quad, -1);
    }
    
    QuadShape(IconStyle icons, IconFrame quad, int layerIndex) {
        super(defaultSource);

        // The icon's pixel height as a fraction of the tile height; e.g. 32 px in a 33 px tile
        // gives about 0.97.
        final float iconHeight = (float) quad.heightPx / icons.getTileHeight();
        // Converts UV units into model units so the width keeps the icon's proportions at the
        // height chosen above.
        final float iconScale = (icons.ratio * iconHeight) / quad.height;

        final PointStore pointStore = this.format;
        final BufferFactory<LayerPointKey> vertices = this.vertices;

        // Shifts left by the hot point, scaled like the width, so the hot point lands on x = 0.
        final float x0 = -quad.hotPointX * iconScale;
        final float x1 = x0 + iconScale * quad.width;

        // y1 minus the scaled hot point is 0, so the hot point also lands on y = 0, and the quad
        // extends iconHeight below y1.
        final float y1 = (quad.hotPointY * iconHeight) / quad.height;
        final float y0 = y1 - iconHeight;

        // The bottom vertices use toV(0f) and the top vertices use toV(1f).
        final float uLeft = quad.toU(0f);
        final float vTop = quad.toV(0f);
        final float uRight = quad.toU(1f);
        final float vBottom = quad.toV(1f);

        vertices.begin();
        final int lb = vertices.addVertex(new LayerPointKey(pointStore.addPointXY(x0, y0), uLeft, vTop, layerIndex));
        final int rb = vertices.addVertex(new LayerPointKey(pointStore.addPointXY(x1, y0), uRight, vTop, layerIndex));
        final int rt = vertices.addVertex(new LayerPointKey(pointStore.addPointXY(x1, y1), uRight, vBottom, layerIndex));
        final int lt = vertices.addVertex(new LayerPointKey(pointStore.addPointXY(x0, y1), uLeft, vBottom, layerIndex));
        // Vertices are added in the order left-bottom, right-bottom, right-top, left-top, and
        // addQuad takes them in that order.
        vertices.addQuad(lb, rb, rt, lt);
        vertices.end();
    }

    QuadShape(int w, int h) {
        super(defaultSource);

        final PointStore pointStore = this.format;
        final BufferFactory<LayerPointKey> vertices = this.vertices;

        // E.g. w 200 and h 100 give x from -1 to 1 and y from -0.5 to 0.5.
        final float aspectRatio = (float) w / h;

        final float x0 = -0.5f * aspectRatio;
        final float x1 = 0.5f * aspectRatio;
        final float y0 = -0.5f;
        final float y1 = 0.5f;

        vertices.begin();
        final int lb = vertices.addVertex(new LayerPointKey(pointStore.addPointXY(x0, y0), 0f, 0f, -1));
        final int rb = vertices.addVertex(new LayerPointKey(pointStore.addPointXY(x1, y0), 1f, 0f, -1));
        final int rt = vertices.addVertex(new LayerPointKey(pointStore.addPointXY(x1, y1), 1f, 1f, -1));
        final int lt = vertices.addVertex(new LayerPointKey(pointStore.addPointXY(x0, y1), 0f, 1f, -1));
        vertices.addQuad(lb, rb, rt, lt);
        vertices.end();
    }

}
