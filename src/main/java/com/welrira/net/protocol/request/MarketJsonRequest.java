/*
 * Builds message type 65555, carrying a JSON events string under "request.json" and the ownedOnly
 * flag under "owned.only".
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

public final class MarketJsonRequest extends Packet {

	public MarketJsonRequest() {
		super(65555);
	}

	/**
	 * Sends the store events as JSON text; the reply carries JSON under "response.json".
	 */
	public MarketJsonRequest(String eventsJson, boolean ownedOnly) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("request.json", eventsJson);
		bag.putBoolean("owned.only", ownedOnly);
	}

}
