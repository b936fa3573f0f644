package com.welrira.net.protocol.objects;

import com.welrira.datamodel.maps.compact.BrushSet;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Hashed object whose payload is parsed as a BrushSet.
 */
public final class CompactMapObject extends HashedObject {
	@Override
	protected final PropertyBagProvider parseObject(final PropertyBag bag) {
		return BrushSet.load(bag);
	}

	private CompactMapObject(PropertyBag bag) {
		super(bag);
	}
	
	/**
	 * A null holder yields null instead of an object.
	 */
	public final static CompactMapObject fromStorage(BagHolder holder) {
		return holder != null ? new CompactMapObject(holder.getBag()) : null;
	}
}
