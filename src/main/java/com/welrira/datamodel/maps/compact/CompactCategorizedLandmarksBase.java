/*
 * Loads a category-tagged landmark set from a PropertyBag: packed points plus a category
 * dictionary, per-entry category indexes and names. toBag writes them back under the same keys.
 * size counts the packed points; the other arrays are kept as loaded, with no length check against
 * that count.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public abstract class CompactCategorizedLandmarksBase extends CompactPlaces implements PropertyBagProvider {

    final PackedLandmarks landmarks;

    final int[] categoryDict;
    final short[] categoryIndexes;
    final String[] names;

    public CompactCategorizedLandmarksBase(PropertyBag bag) {
        this.landmarks = new PackedLandmarks(bag.getBag("landmarks"));
        this.categoryDict = bag.getInts("category.dict");
        this.categoryIndexes = bag.getShorts("category.idxs");
        this.names = bag.getStrings("names");
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putBag("landmarks", this.landmarks);
        bag.putObject("category.dict", this.categoryDict);
        bag.putObject("category.idxs", this.categoryIndexes);
        bag.putObject("names", this.names);

        return bag;
    }

    @Override
    public final int size() {
        return this.landmarks.landmarks.length;
    }
}
