/*
 * HashedObject whose parsed payload is a SoundFileList. New instances come only from fromStorage,
 * which returns null for a null holder.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class SoundSet extends HashedObject {

	/**
	 * Turns a bag into a SoundFileList; this override fixes the payload type of a SoundSet.
	 */
	@Override
	protected final PropertyBagProvider parseObject(PropertyBag bag) {
		return new SoundFileList(bag);
	}

	private SoundSet(PropertyBag bag) {
		super(bag);
	}

	public static SoundSet fromStorage( BagHolder holder ) {
		return holder != null ? new SoundSet(holder.getBag()) : null;
	}

}
