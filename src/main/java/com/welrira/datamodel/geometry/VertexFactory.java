package com.welrira.datamodel.geometry;

/**
 * Source of the vertices of a cached grid mesh, given to the cache when it is made.
 */
interface VertexFactory {
}
