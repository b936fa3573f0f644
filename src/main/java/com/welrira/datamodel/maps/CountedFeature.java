/*
 * Extends Segmented with int start and end values.
 */
package com.welrira.datamodel.maps;

public interface CountedFeature extends Segmented {
	int getStart();
	int getEnd();
}
