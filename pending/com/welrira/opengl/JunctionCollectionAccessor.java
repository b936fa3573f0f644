package com.welrira.opengl;

final class JunctionCollectionAccessor extends RenderableCollection {

    /**
     * Any shape that is not a junction maps to null.
     */
    @Override
    public final GeoObjectLayer create(BufferedShape shape) {
        return shape instanceof JunctionRenderable ? (JunctionRenderable) shape : null;
    }
}
