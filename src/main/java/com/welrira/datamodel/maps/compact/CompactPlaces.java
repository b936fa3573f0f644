/*
 * Sequence whose subclasses return a Locatable for an int index.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.Locatable;

abstract class CompactPlaces extends CompactSequence {
	CompactPlaces() {
	}

	abstract Locatable getPlace(int i);
}
