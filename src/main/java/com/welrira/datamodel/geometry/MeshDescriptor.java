/*
 * Holds a mesh's shared point store and its draw layers and exposes them through the node
 * interfaces. getSpec hands out the points, and the descriptor acts as its own child provider,
 * with one child per layer in the order addLayer was called.
 */
package com.welrira.datamodel.geometry;

import com.welrira.opengl.nodes.ChildProvider;
import com.welrira.opengl.nodes.HashedKey;
import com.welrira.opengl.nodes.IndexedSequence;
import com.welrira.opengl.nodes.ItemProvider;
import com.welrira.opengl.nodes.NodeDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A triangle mesh of points and draw layers: every three keys of a layer form one triangle, and
 * the layers are drawn in the order they were added.
 */
final class MeshDescriptor<T extends HashedKey> implements NodeDescriptor<T>, ChildProvider<T> {

    /**
     * Shared by all layers; SegmentBuffer.build fills it with every corner while it adds the
     * layers' triangles.
     */
    final PointStore points = new PointStore();
    private final List<IndexedSequence<T>> layers = new ArrayList<IndexedSequence<T>>();

    final void addLayer(IndexedSequence<T> layer) {
        layers.add(layer);
    }

    @Override
    public final ItemProvider getSpec() {
        return points;
    }

    @Override
    public final ChildProvider<T> getChildren() {
        return this;
    }

    @Override
    public final boolean isLeaf() {
        return true;
    }

    @Override
    public final int size() {
        return layers.size();
    }

    @Override
    public final IndexedSequence<T> childAt(int index) {
        return layers.get(index);
    }

}
