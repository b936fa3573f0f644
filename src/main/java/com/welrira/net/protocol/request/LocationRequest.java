package com.welrira.net.protocol.request;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.net.protocol.Packet;

/**
 * Asks for the address at a point.
 */
public final class LocationRequest extends Packet {

	public LocationRequest() {
		super(65606);
	}

	/**
	 * The point travels as its long key.
	 */
	public LocationRequest(FixedPointLocation location) {
		this();
		this.getRootRecord().putLong("location", location.toKey());
	}

}
