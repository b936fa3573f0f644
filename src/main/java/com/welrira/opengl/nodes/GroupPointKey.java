/*
 * PointKey that also carries an int group, folded into the hash and checked in equals.
 */
package com.welrira.opengl.nodes;

public final class GroupPointKey extends PointKey {
    public final int group;

    public GroupPointKey(int key, float offsetX, float offsetY, int group) {
        super(key, offsetX, offsetY);
        this.group = group;

        // Extends the parent hash, e.g. key 1, both offsets 0 and group 2 give 30752*31+2 =
        // 953314.
        hash = (hash * 31) + group;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupPointKey)) return false;

        final GroupPointKey other = (GroupPointKey) o;
        // Checks the group first; the PointKey comparison then checks key and both offset bit
        // patterns.
        if (group != other.group) return false;

        return super.equals(o);
    }
}
