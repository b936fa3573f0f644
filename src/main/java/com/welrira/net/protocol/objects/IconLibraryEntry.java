/*
 * Storage-backed wrapper around an IconLibrary. fromStorage unwraps a BagHolder, the private
 * constructor hands the bag to HashedObject, and parseObject builds the IconLibrary from a bag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.icons.IconLibrary;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Hashed object whose payload is parsed as an IconLibrary.
 */
public final class IconLibraryEntry extends HashedObject {
	@Override
	protected final PropertyBagProvider parseObject(final PropertyBag bag) {
		// A fresh IconLibrary is constructed on each call.
		return new IconLibrary(bag);
	}

	private IconLibraryEntry(PropertyBag bag) {
		super(bag);
	}
	
	/**
	 * A null holder yields null instead of an entry.
	 */
	public final static IconLibraryEntry fromStorage(BagHolder holder) {
		return holder != null ? new IconLibraryEntry(holder.getBag()) : null;
	}
}
