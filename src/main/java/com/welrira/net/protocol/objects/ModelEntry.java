package com.welrira.net.protocol.objects;

import com.welrira.model.icons.IconLibrary;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Hashed object whose payload is parsed as an IconLibrary.
 */
public final class ModelEntry extends HashedObject {
	@Override
	protected final PropertyBagProvider parseObject(final PropertyBag bag) {
		return new IconLibrary(bag);
	}

	private ModelEntry(PropertyBag bag) {
		super(bag);
	}
	
	/**
	 * A null holder yields null instead of an entry.
	 */
	public final static ModelEntry fromStorage(BagHolder holder) {
		return holder != null ? new ModelEntry(holder.getBag()) : null;
	}
}
