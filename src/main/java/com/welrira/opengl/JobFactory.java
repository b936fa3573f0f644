/*
 * Turns a shape into a typed layer element; IconKindMatcher returns null for non-matches.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.RankedItem;

interface JobFactory<P extends RankedItem, T extends GeoObjectLayer<P>> {
    T create(BufferedShape element);
}
