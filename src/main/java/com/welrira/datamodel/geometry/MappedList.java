/*
 * Holds an append-only list of keys that a VertexKeyFactory builds from values and int ids, and
 * serves them by position as an IndexedSequence. Keys are created when they are added, so each
 * later get returns the stored key and does not call the factory again.
 */
package com.welrira.datamodel.geometry;

import com.welrira.opengl.nodes.HashedKey;
import com.welrira.opengl.nodes.IndexedSequence;
import java.util.ArrayList;
import java.util.List;

public class MappedList<T extends HashedKey, A> implements IndexedSequence<T> {
    private final List<T> items = new ArrayList<T>();
    private final VertexKeyFactory<T, A> factory;

    public MappedList(VertexKeyFactory<T, A> factory) {
        this.factory = factory;
    }

    @Override
    public final int size() {
        return this.items.size();
    }

    @Override
    public final T get(int i) {
        return this.items.get(i);
    }

    /**
     * Reuses addPair for the first two values, so the three keys land in the order first, second,
     * third; a list of size n ends at size n + 3.
     */
    public final void addTriple(A first, int firstId, A second, int secondId, A third, int thirdId) {
        addPair(first, firstId, second, secondId);
        this.items.add(factory.create(third, thirdId));
    }

    public final void addPair(A first, int firstId, A second, int secondId) {
        this.items.add(factory.create(first, firstId));
        this.items.add(factory.create(second, secondId));
    }
}
