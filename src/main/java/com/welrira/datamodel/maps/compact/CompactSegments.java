/*
 * Sequence whose subclasses return a Segmented for an int index.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.Segmented;

abstract class CompactSegments extends CompactSequence {
	CompactSegments() {
	}

	abstract Segmented getSegment(int i);
}
