/*
 * Base for keys with an int key and a hash set at construction and returned as is by hashCode.
 * Subclasses mix their own fields into hash in their constructors, so it must be final by the time
 * the key is used.
 */
package com.welrira.opengl.nodes;

public abstract class HashedKey {
    public final int key;

    protected int hash;

    public HashedKey(int key) {
        this.key = key;
        // Starting hash, e.g. key 1 gives 32.
        this.hash = key + 31;
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
