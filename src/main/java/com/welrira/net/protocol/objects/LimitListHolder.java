/*
 * Storage wrapper that turns a stored bag into a LimitList. fromStorage unwraps the BagHolder, the
 * private constructor passes the bag to HashedObject, and parseObject builds the list.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.maps.compact.LimitList;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Hashed object whose contents parse as a LimitList.
 */
public final class LimitListHolder extends HashedObject {

	@Override
	protected final PropertyBagProvider parseObject(PropertyBag bag) {
		// Constructs a new LimitList from the bag on each call.
		return new LimitList(bag);
	}

	private LimitListHolder(PropertyBag bag) {
		super(bag);
	}

	/**
	 * Returns null for a null holder.
	 */
	public static LimitListHolder fromStorage(BagHolder holder) {
		return holder != null ? new LimitListHolder(holder.getBag()) : null;
	}
}
