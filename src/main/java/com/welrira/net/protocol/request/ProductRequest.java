/*
 * Numbered packet of type 65587 that carries a product string and, when one is given, the
 * connection type's code.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.NumberedPacket;
import com.welrira.net.protocol.objects.ClientConnectionType;

public final class ProductRequest extends NumberedPacket {

	public ProductRequest() {
		super(65587);
	}
	
	public ProductRequest(String product, ClientConnectionType connectionType) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("ne.product", product);
		// A null connection type leaves "connection.type" out instead of writing null.
		if (connectionType != null) {
			bag.putObject("connection.type", connectionType.code);
		}
	}
	
}
