package com.welrira.opengl.nodes;

/**
 * ChildProvider that wraps exactly one IndexedSequence: size is always 1 and only index 0 is
 * valid.
 */
public final class SingleChildProvider<T extends HashedKey> implements ChildProvider<T> {
    private final IndexedSequence<T> node;

    public SingleChildProvider(IndexedSequence<T> node) {
        this.node = node;
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final IndexedSequence<T> childAt(int index) {
        // Any other index, negatives included, throws IndexOutOfBoundsException.
        if (index != 0) throw new IndexOutOfBoundsException();
        return node;
    }
}
