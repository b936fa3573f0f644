/*
 * Pairs a PlaceDescriptor with its ContentHash through HashedObject, and parseObject rebuilds the
 * descriptor from a bag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PlaceDescriptorEntry extends HashedObject {

	public PlaceDescriptorEntry(PlaceDescriptor object, ContentHash hash) {
		super(object, hash);
	}

	@Override
	protected final PropertyBagProvider parseObject(PropertyBag bag) {
		return new PlaceDescriptor(bag);
	}
}
