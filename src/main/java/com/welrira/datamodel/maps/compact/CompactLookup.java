/*
 * Declares index lookups returning RoadCategory, ColorLevel and LimitSign values.
 */
package com.welrira.datamodel.maps.compact;

public interface CompactLookup {
	RoadCategory getCategory(int index);
	ColorLevel getRoadData(int index);
	LimitSign getPlaceAt(int index);
}
