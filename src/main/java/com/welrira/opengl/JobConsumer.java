/*
 * Receives one geo layer element built over a ranked item.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.RankedItem;

interface JobConsumer<P extends RankedItem, T extends GeoObjectLayer<P>> {
    void accept(T element);
}
