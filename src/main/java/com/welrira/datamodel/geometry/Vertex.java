/*
 * An immutable value holder; SegmentBuffer puts a road's colour index in z.
 */
package com.welrira.datamodel.geometry;

/**
 * Texture coordinates of a mesh vertex and the layer value it carries.
 */
final class Vertex {

    final float x;
    final float y;
    final int z;

    Vertex(float x, float y, int layer) {
        this.x = x;
        this.y = y;
        this.z = layer;
    }

}
