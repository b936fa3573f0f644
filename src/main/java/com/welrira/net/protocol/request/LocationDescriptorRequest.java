/*
 * Builds message type 65622 in one of two forms: a place descriptor under "place.descriptor" or a
 * position under "position". Each constructor writes only one of the two keys.
 */
package com.welrira.net.protocol.request;

import com.welrira.datamodel.Position;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.PlaceDescriptor;

/**
 * Asks for the details of a place, or of a plain position.
 */
public final class LocationDescriptorRequest extends Packet {

	public LocationDescriptorRequest() {
		super(65622);
	}

	public LocationDescriptorRequest(PlaceDescriptor place) {
		this();
		this.getRootRecord().putBag("place.descriptor", place);
	}

	public LocationDescriptorRequest(Position position) {
		this();
		this.getRootRecord().putBag("position", position);
	}

}
