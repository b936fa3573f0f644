/*
 * Immutable node of a category tree holding an id, a name and a parent link, where roots have a
 * null parent. Equality and hash cover the whole ancestor chain, so two nodes are equal only when
 * their ids, names and full parent paths match.
 */
package com.welrira.model;

public final class TreeNode {

    public final int id;

    public final String name;

    public final TreeNode parent;

    public TreeNode(int id, String name) {
        this(id, name, null);
    }

    public TreeNode(int id, String name, TreeNode parent) {
        this.id = id;
        this.name = name;
        this.parent = parent;
    }

    @Override
    public final int hashCode() {
        return id + name.hashCode() + (parent != null ? parent.hashCode() : 0);
    }

    @Override
    public final boolean equals(Object o) {

        if (o instanceof TreeNode) {
            TreeNode other = (TreeNode) o;
            return id == other.id
                    && name.equals(other.name)
                    && (parent == other.parent || parent != null && parent.equals(other.parent));
        } else {
            // For any object that is not a TreeNode this is Object identity, which yields false.
            return super.equals(o);
        }
    }
}
