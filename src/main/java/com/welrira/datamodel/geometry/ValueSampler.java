/*
 * CompactLookup that also maps a region byte and an index to a double.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.maps.compact.CompactLookup;

public interface ValueSampler extends CompactLookup {

    double getValue(byte region, int index);

}
