/*
 * Builds message type 65620 from an array of FavoriteLocationOperation records, written as bags
 * under "operations" in the order given.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.FavoriteLocationOperation;

public final class FavoriteLocationOperationsRequest extends Packet {

	public FavoriteLocationOperationsRequest() {
		super(65620);
	}

	/**
	 * Sends the whole batch of additions and removals under "operations".
	 */
	public FavoriteLocationOperationsRequest(FavoriteLocationOperation[] operations) {
		this();
		this.getRootRecord().putBags("operations", operations);
	}

}
