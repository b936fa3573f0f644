/*
 * PointKey that also carries an int layer, folded into the hash and checked in equals.
 */
package com.welrira.opengl.nodes;

public final class LayerPointKey extends PointKey {
    public final int layer;

    public LayerPointKey(int key, float offsetX, float offsetY, int group) {
        super(key, offsetX, offsetY);
        this.layer = group;

        // Mixes the layer in after the point fields, e.g. key 1, both offsets 0 and layer 3 give
        // 30752*31+3 = 953315.
        hash = (hash * 31) + group;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LayerPointKey)) return false;

        final LayerPointKey other = (LayerPointKey) o;
        // Checks the layer first; the PointKey comparison then checks key and both offset bit
        // patterns.
        if (layer != other.layer) return false;

        return super.equals(o);
    }
}
