/*
 * Declares a Visitable item that supplies a LandmarkSet of locations.
 */
package com.welrira.datamodel.maps;

public interface LandmarkedItem extends Visitable {
	LandmarkSet getLandmarks();
}
