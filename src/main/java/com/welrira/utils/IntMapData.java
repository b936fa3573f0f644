/*
 * Fixed snapshot of an index mapping as two parallel int arrays, where position i maps logical
 * value keys[i] to physical value values[i]. It is built by copying any IndexMapping or restored
 * from a PropertyBag written by toBag, and answers the IndexMapping queries straight from the
 * arrays.
 */
package com.welrira.utils;

import com.welrira.model.storage.PropertyBag;

public final class IntMapData implements PropertyBag.PropertyBagProvider, IndexMapping {
    public final int[] keys, values;

    /**
     * Copies each position's logical and physical value, so later changes to map are not seen.
     */
    public IntMapData(IndexMapping map) {
        final int count = map.size();
        int[] fromIndices = new int[count];
        int[] toIndices = new int[count];

        for (int i = 0; i < count; i++) {
            fromIndices[i] = map.toLogical(i);
            toIndices[i] = map.toPhysical(i);
        }

        this.keys = fromIndices;
        this.values = toIndices;
    }

    public IntMapData(PropertyBag bag) {
        int[] keys = bag.getInts("keys");
        int[] values = bag.getInts("values");
        // The arrays must line up, since size() uses keys.length while toPhysical indexes values
        // with the same position.
        if (keys.length != values.length) {
            throw new IllegalArgumentException();
        }
        this.keys = keys;
        this.values = values;
    }

    @Override
    public PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        // Stored under the names the bag constructor reads, so it can rebuild the mapping from
        // this bag.
        bag.putObject("keys", keys);
        bag.putObject("values", values);
        return bag;
    }

    @Override
    public int size() {
        return keys.length;
    }

    @Override
    public int toLogical(int index) {
        return keys[index];
    }

    @Override
    public int toPhysical(int index) {
        return values[index];
    }

}
