/*
 * Builds a request packet with its own message type, and a full constructor that fills the root
 * record with an owner id and a location.
 */
package com.welrira.net.protocol.request;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

public final class TwitterTrafficRequest extends Packet {

	public TwitterTrafficRequest() {
		super(65604);
	}

	/**
	 * The owner id may be null; the location travels as its long key.
	 */
	public TwitterTrafficRequest(Long ownerId, FixedPointLocation location) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("owner.id", ownerId);
		// toKey is called on the location unconditionally, so a null location throws here, unlike
		// the owner id.
		bag.putLong("location", location.toKey());
	}

}
