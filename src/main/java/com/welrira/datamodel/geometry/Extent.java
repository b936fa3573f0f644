/*
 * Six float accessors through which vertex formats read a vertex's position, its offset and two
 * scalars, each format with its own meaning.
 */
package com.welrira.datamodel.geometry;

/**
 * Per-vertex geometry handed to the vertex formats: a position (min x, y), an offset from it (max
 * x, y) and two scalars (min z, max z), read by each format in its own way.
 */
public interface Extent {

    float getMinX();

    float getMaxX();

    float getMinY();

    float getMaxY();

    float getMinZ();

    float getMaxZ();

}
