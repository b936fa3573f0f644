/*
 * Wraps a single identifier string, read from a bag under "identifier" and written back under the
 * same key. There is no getter, so the value leaves the object only through toBag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class IdentifierProperties implements PropertyBagProvider {

	private final String identifier;

	public IdentifierProperties(PropertyBag bag) {
		this.identifier = bag.getString("identifier");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();

		bag.putObject("identifier", identifier);

		return bag;
	}
}
