/*
 * Storage-backed wrapper whose bag HashedObject keeps and parseObject turns into a ShortcutList.
 * fromStorage is the only public way to build one.
 */
package com.welrira.net.protocol.objects;

import com.welrira.search.results.ShortcutList;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

/**
 * Hashed wrapper whose payload is parsed as ShortcutList.
 */
public final class ShortcutListHolder extends HashedObject {
	
	@Override
	protected final PropertyBag.PropertyBagProvider parseObject(PropertyBag bag) {
		return new ShortcutList(bag);
	}

	private ShortcutListHolder(PropertyBag bag) {
		super(bag);
	}
	
	public static ShortcutListHolder fromStorage(BagHolder bagHolder) {
		// A null holder gives null.
		return bagHolder != null ? new ShortcutListHolder(bagHolder.getBag()) : null;
	}

}
