/*
 * Extends LandmarkedItem with an int value returned by getRank.
 */
package com.welrira.datamodel.maps;

public interface Countable extends LandmarkedItem {
	int getRank();
}
