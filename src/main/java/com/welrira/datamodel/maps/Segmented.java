/*
 * Declares a Visitable item offering both a LandmarkSet and a RingCursor.
 */
package com.welrira.datamodel.maps;

public interface Segmented extends Visitable {
	LandmarkSet getLandmarks();
	RingCursor getCursor();
}
