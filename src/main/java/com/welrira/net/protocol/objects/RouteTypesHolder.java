/*
 * Stored-bag wrapper: fromStorage unwraps a BagHolder, the private constructor hands the bag to
 * HashedObject, and parseObject builds RouteTypes.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

/**
 * Hashed wrapper whose payload is parsed as RouteTypes.
 */
public final class RouteTypesHolder extends HashedObject {

	@Override
	protected final PropertyBag.PropertyBagProvider parseObject(PropertyBag bag) {
		return new RouteTypes(bag);
	}

	private RouteTypesHolder(PropertyBag bag) {
		super(bag);
	}

	/**
	 * A null holder gives null.
	 */
	public static RouteTypesHolder fromStorage(BagHolder bagHolder) {
		return bagHolder != null ? new RouteTypesHolder(bagHolder.getBag()) : null;
	}

}
