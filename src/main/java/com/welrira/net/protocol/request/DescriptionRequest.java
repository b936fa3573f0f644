package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.PlaceDescriptorEntry;

public final class DescriptionRequest extends Packet {

	public DescriptionRequest() {
		super(65544);
	}

	/**
	 * Sends one entry under "desc".
	 */
	public DescriptionRequest(PlaceDescriptorEntry desc) {
		this();
		this.getRootRecord().putBag("desc", desc);
	}

}
