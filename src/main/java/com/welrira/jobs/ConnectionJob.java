/*
 * Sends a ProductRequest built from the settings' neProduct and the connection type, and exposes
 * those settings as a public field; any reply other than InfoMessageRequest yields null.
 */
package com.welrira.jobs;

import com.welrira.net.protocol.objects.ClientConnectionType;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.net.protocol.request.ProductRequest;
import com.welrira.net.protocol.errors.InfoMessageRequest;

public final class ConnectionJob extends ProtocolResponseJob<InfoMessageRequest> {

	public final PurchaseProduct settings;

	public ConnectionJob(PurchaseProduct settings, ClientConnectionType connectionType) {
		super(new ProductRequest(settings.neProduct, connectionType), InfoMessageRequest.class);
		this.settings = settings;
	}

}
