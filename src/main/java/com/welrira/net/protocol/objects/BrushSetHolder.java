/*
 * Storage-backed wrapper that leaves the bag to HashedObject and supplies BrushSet.load as its
 * payload parser. The constructor is private, so instances come only from fromStorage.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.maps.compact.BrushSet;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Hashed object whose payload is parsed as a BrushSet.
 */
public final class BrushSetHolder extends HashedObject {
	/**
	 * Override that decides how the stored bag becomes a BrushSet.
	 */
	@Override
	protected final PropertyBagProvider parseObject(final PropertyBag bag) {
		return BrushSet.load(bag);
	}

	private BrushSetHolder(PropertyBag bag) {
		super(bag);
	}
	
	/**
	 * A null holder yields null instead of an object.
	 */
	public final static BrushSetHolder fromStorage(BagHolder holder) {
		return holder != null ? new BrushSetHolder(holder.getBag()) : null;
	}
}
