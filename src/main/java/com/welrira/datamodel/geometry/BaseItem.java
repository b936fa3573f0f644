/*
 * Reads a feature's point once at construction and keeps that reference for subclasses.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.Locatable;

/**
 * Keeps the position of a map feature.
 */
abstract class BaseItem {

    final GeoLocation position;

    BaseItem(Locatable source) {
        this.position = source.getPoint();
    }

}
