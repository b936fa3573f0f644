/*
 * Abstract Visitable base that keeps an item's position index, fixed at construction, for
 * subclasses to read.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.Visitable;

abstract class IndexedBase implements Visitable {
	final int index;

	IndexedBase(int index) {
		this.index = index;
	}
}
