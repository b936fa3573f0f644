/*
 * Collects junction items in arrival order. Its create returns the shape cast to
 * JunctionRenderable when it is one, and null for any other shape.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.IndexedItem;

final class JunctionCollectionAccessor extends RenderableCollection<IndexedItem, JunctionRenderable> {

    @Override
    public final JunctionRenderable create(BufferedShape shape) {
        return shape instanceof JunctionRenderable ? (JunctionRenderable) shape : null;
    }
}
