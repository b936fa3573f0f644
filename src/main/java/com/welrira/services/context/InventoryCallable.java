/*
 * Loads the Play inventory on the market thread through the controller's helper; an IabException
 * from the load reaches the callback's onFailure.
 */
package com.welrira.services.context;

import com.welrira.services.market.IabException;

import java.util.concurrent.Callable;

final class InventoryCallable implements Callable {

	private final BillingController owner;

	@Override
	public final Object call() throws IabException {
		return this.owner.billingHelper.loadInventory();
	}

	InventoryCallable(BillingController owner) {
		this.owner = owner;
	}
}
