/*
 * Stores a PlaceInfo under HashedObject, with parseObject turning a stored bag into a PlaceInfo.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PlaceInfoEntry extends HashedObject {
 
	public PlaceInfoEntry(PropertyBag bag) {
		super(bag);
	}

	@Override
	protected final PropertyBagProvider parseObject(PropertyBag bag) {
		return new PlaceInfo(bag);
	}
}
