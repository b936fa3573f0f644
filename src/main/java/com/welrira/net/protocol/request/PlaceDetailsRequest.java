/*
 * Builds message type 65544, which carries a single PlaceDescriptorEntry nested as a bag.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.PlaceDescriptorEntry;

public final class PlaceDetailsRequest extends Packet {

	public PlaceDetailsRequest() {
		super(65544);
	}

	/**
	 * Sends one entry under "desc".
	 */
	public PlaceDetailsRequest(PlaceDescriptorEntry desc) {
		this();
		this.getRootRecord().putBag("desc", desc);
	}

}
