/*
 * Builds a request packet whose root record holds a variant string and a category id under fixed
 * keys.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

public final class VariantTypeRequest extends Packet {

	public VariantTypeRequest() {
		super(65568);
	}

	/**
	 * The category id may be null, which leaves it out.
	 */
	public VariantTypeRequest(String variant, Integer categoryId) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("variant", variant);
		bag.putObject("category.id", categoryId);
	}

}
