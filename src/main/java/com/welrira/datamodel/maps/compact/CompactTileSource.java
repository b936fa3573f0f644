/*
 * Sequence whose elements are fetched by position as LandmarkedItem values.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.LandmarkedItem;

abstract class CompactTileSource extends CompactSequence {

    abstract LandmarkedItem get(int index);
}
