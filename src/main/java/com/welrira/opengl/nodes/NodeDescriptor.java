/*
 * Describes a node by its ItemProvider spec, its ChildProvider and whether it is a leaf.
 */
package com.welrira.opengl.nodes;

public interface NodeDescriptor<T extends HashedKey> {
    ItemProvider getSpec();
    ChildProvider<T> getChildren();

    boolean isLeaf();

}
