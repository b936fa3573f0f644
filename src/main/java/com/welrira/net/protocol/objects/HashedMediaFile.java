/*
 * Ties HashedObject to MediaFile: the public constructor passes the bag to the superclass, and
 * parseObject turns a bag into a MediaFile.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Cache entry that rebuilds a MediaFile from its bag.
 */
public final class HashedMediaFile extends HashedObject {

	public HashedMediaFile(PropertyBag bag) {
		super(bag);
	}

	@Override
	protected final PropertyBagProvider parseObject(PropertyBag bag) {
		return new MediaFile(bag);
	}
}
