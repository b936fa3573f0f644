/*
 * Builds message type 65609 with a favorite location nested as a bag under "location".
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.FavoriteLocation;

/**
 * Asks for the text to share a location with.
 */
public final class ShareTextRequest extends Packet {

	public ShareTextRequest() {
		super(65609);
	}

	public ShareTextRequest(FavoriteLocation location) {
		this();
		this.getRootRecord().putBag("location", location);
	}

}
