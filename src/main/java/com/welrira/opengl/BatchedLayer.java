/*
 * A BatchRenderer that also holds a LayerOwner and an array of LayerItem values. Attach runs the
 * base attach before attaching the owner to the context's resources, and release detaches the
 * owner before the base release, so the owner's attachment sits inside the renderer's.
 */
package com.welrira.opengl;

import java.util.Collection;

final class BatchedLayer extends BatchRenderer {
    final com.welrira.opengl.LayerOwner owner;
    final com.welrira.datamodel.geometry.model.LayerItem[] items;

    BatchedLayer(final com.welrira.opengl.LayerOwner owner, final Collection<com.welrira.datamodel.geometry.model.LayerItem> items, RenderableGroup group) {
        // Copies the collection into a new array sized to it, so later changes to the collection
        // do not reach items.
        this(owner, items.toArray(new com.welrira.datamodel.geometry.model.LayerItem[items.size()]), group);
    }

    private BatchedLayer(com.welrira.opengl.LayerOwner owner, com.welrira.datamodel.geometry.model.LayerItem[] items, RenderableGroup group) {
        super(group);

        this.owner = owner;
        this.items = items;
    }

    @Override
    final void attach(RenderContext context) {
        super.attach(context);

        this.owner.attach(context.resources);
    }

    @Override
    final void update(double secondsPassed, UniformState uniformState) {
        super.update(secondsPassed, uniformState);
    }

    @Override
    final <T extends BufferedShape> void forEachOf(Class<T> klass, ElementVisitor<T> visitor) {
        super.forEachOf(klass, visitor);
    }

    @Override
    final void release() {
        this.owner.detach();

        super.release();
    }
}
