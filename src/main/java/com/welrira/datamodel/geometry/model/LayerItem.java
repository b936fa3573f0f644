/*
 * Immutable holder pairing a located item with its float offsets inside a tile; every field is
 * final and set once in the constructor.
 */
package com.welrira.datamodel.geometry.model;

import com.welrira.datamodel.geometry.LocatedItem;

/**
 * An item placed in a tile; x and y are its offsets in degrees of longitude and latitude from the
 * tile's corner.
 */
public final class LayerItem {

    public final LocatedItem waypoint;
    public final float x;
    public final float y;

    public LayerItem(LocatedItem waypoint, float x, float y) {
        this.waypoint = waypoint;
        this.x = x;
        this.y = y;
    }

}
