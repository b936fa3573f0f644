/*
 * Declares a Visitable item that exposes one GeoLocation point.
 */
package com.welrira.datamodel.maps;

import com.welrira.datamodel.GeoLocation;

public interface Locatable extends Visitable {
	GeoLocation getPoint();
}
