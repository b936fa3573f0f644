/*
 * Builds message type 65606, with the point encoded by FixedPointLocation.toKey under "location".
 */
package com.welrira.net.protocol.request;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.net.protocol.Packet;

/**
 * Asks for the address at a point.
 */
public final class AddressRequest extends Packet {

	public AddressRequest() {
		super(65606);
	}

	/**
	 * The point travels as its long key.
	 */
	public AddressRequest(FixedPointLocation location) {
		this();
		// A null location throws here, because toKey is called on it.
		this.getRootRecord().putLong("location", location.toKey());
	}

}
