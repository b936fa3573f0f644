package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Cache entry for SampleStats data; a null bag yields a null object.
 */
public final class TrafficStatsEntry extends HashedObject {

   	public TrafficStatsEntry(SampleStats object, ImageRef imageRef) {
		super(object, imageRef);
	}

   	public TrafficStatsEntry(PropertyBag bag) {
   		super(bag);
   	}

	@Override
	protected final PropertyBagProvider parseObject(PropertyBag bag) {
		return bag == null ? null : new SampleStats(bag.getBag());
	}
}
