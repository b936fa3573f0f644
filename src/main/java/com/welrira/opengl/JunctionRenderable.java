/*
 * A geo-placed layer for an indexed item. It takes its frame from the layer at the item's index
 * and starts active.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.IndexedItem;

class JunctionRenderable extends GeoObjectLayer<IndexedItem> {

    JunctionRenderable(IndexedItem item, GeoLocation position, DrawableSetLayer layer) {
        super(item, position, layer, layer.getFrame(item.getIndex()));
        this.setActive(true);
    }
}
