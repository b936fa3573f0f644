/*
 * Keeps the items of the renderables passed to accept, in arrival order and including duplicates.
 * Iteration goes through an unmodifiable wrapper, so removing through the iterator throws, while
 * clear empties the list. Subclasses supply create.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.RankedItem;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

abstract class RenderableCollection<P extends RankedItem, T extends GeoObjectLayer<P>> extends AbstractCollection<P> implements JobConsumer<P, T>, JobFactory<P, T> {

    private final List<P> items = new ArrayList<>();

    @Override
    public final void accept(T renderable) {
        this.items.add(renderable.item);
    }

    @Override
    public Iterator<P> iterator() {
        return Collections.unmodifiableList(this.items).iterator();
    }

    @Override
    public int size() {
        return this.items.size();
    }

    @Override
    public void clear() {
        this.items.clear();
    }
}
