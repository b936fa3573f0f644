/*
 * Cache wrapper for SampleStats, built either from a ready object with its hash or from a bag that
 * parseObject later turns into SampleStats.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Cache entry for SampleStats data; a null bag yields a null object.
 */
public final class LightStatsModel extends HashedObject {

   	public LightStatsModel(SampleStats object, ContentHash hash) {
		super(object, hash);
	}

   	public LightStatsModel(PropertyBag bag) {
   		super(bag);
   	}

	@Override
	protected final PropertyBagProvider parseObject(PropertyBag bag) {
		// Builds the SampleStats from what the bag's no-argument getBag returns, not from the
		// given bag itself.
		return bag == null ? null : new SampleStats(bag.getBag());
	}
}
