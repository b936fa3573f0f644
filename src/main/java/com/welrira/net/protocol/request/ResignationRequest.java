/*
 * Builds message type 65575 with a primitive resign flag and the product's identifier and name.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

public final class ResignationRequest extends Packet {

	public ResignationRequest() {
		super(65575);
	}

	/**
	 * Names the product by its identifier and its name.
	 */
	public ResignationRequest(boolean resign, String identifier, String name) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putBoolean("resign", resign);
		bag.putObject("identifier", identifier);
		bag.putObject("name", name);
	}

}
