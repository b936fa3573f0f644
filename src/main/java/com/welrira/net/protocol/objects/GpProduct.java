/*
 * Reads a product's identifier, type and optional subscribe flag from a PropertyBag, and toBag
 * writes them back under the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Represents information about a single product.
 */
public final class GpProduct implements PropertyBagProvider {
	public final String identifier;
	public final String productType;
	public final Boolean subscribe;
	
	public GpProduct(PropertyBag bag) {
		this.identifier = bag.getString("identifier");
		// The productType field lives under the key "type", not "productType".
		this.productType = bag.getString("type");

		this.subscribe = bag.getBoolean("subscribe");
	}
	
	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		bag.putObject("identifier", this.identifier);
		bag.putObject("type", this.productType);

		// The subscribe key is written only when a flag is present, so an absent flag stays absent
		// on the next read.
		if(this.subscribe != null) {
			bag.putBoolean("subscribe", this.subscribe);
		}
		
		return bag;
	}

	@Override
	public final String toString() {
		return "GpProduct=[id: " + identifier + "type: " + productType + "sub: " + subscribe + "]";
	}
}
