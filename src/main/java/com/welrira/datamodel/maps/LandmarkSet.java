/*
 * Declares an indexed, fixed-size sequence of GeoLocation values.
 */
package com.welrira.datamodel.maps;

import com.welrira.datamodel.GeoLocation;

public interface LandmarkSet {
	int size();

	GeoLocation get(int index);
}
